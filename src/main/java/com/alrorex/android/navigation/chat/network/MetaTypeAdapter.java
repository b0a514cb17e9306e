/*
 * Reads and writes Meta for Gson, smoothing over a pagination block whose links field may arrive
 * either as an object or as an array. Reading loads the whole element into a tree, checks the JSON
 * type under links, and parses the block as PaginationWithLinksObject or PaginationWithLinksArray.
 * The array form is copied into a PaginationWithLinksObject, so callers get one object shape.
 * Writing hands Meta to a plain Gson unchanged.
 */
package com.alrorex.android.navigation.chat.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alrorex.android.navigation.chat.model.GetMessagesResult.Meta;
import com.alrorex.android.navigation.chat.model.GetMessagesResult.PaginationWithLinksArray;
import com.alrorex.android.navigation.chat.model.GetMessagesResult.PaginationWithLinksObject;

import java.io.IOException;

public class MetaTypeAdapter extends TypeAdapter<Meta>
{
    /**
     * Plain Gson with no adapters registered, so the nested parses and the write below use
     * reflection and never loop back into this adapter.
     */
    private Gson mGson = new Gson();

    public MetaTypeAdapter()
    {
    }


    @Override
    public void write(JsonWriter out, Meta value) throws IOException
    {
        mGson.toJson(value, Meta.class, out);
    }

    @Override
    public Meta read(JsonReader in) throws IOException
    {
        Meta meta = new Meta();
        // The tree is needed to peek at the links type before picking a target class, which a
        // single streaming pass could not undo.
        JsonElement element = mGson.fromJson(in, JsonElement.class);
        JsonObject jsonObject = element.getAsJsonObject();
        // Without a pagination key, this method leaves the Meta's pagination unset.
        if (jsonObject.has("pagination"))
        {
            // Stays null when pagination has no links key, and that null is what gets stored.
            PaginationWithLinksObject paginationWithLinksObject = null;
            JsonObject paginationObject = jsonObject.getAsJsonObject("pagination");
            if (paginationObject.has(PaginationWithLinksObject.FIELD_LINKS))
            {
                JsonElement linksJsonElement = paginationObject.get(PaginationWithLinksObject.FIELD_LINKS);
                // links is object, take normal path
                if (linksJsonElement.isJsonObject())
                {
                    paginationWithLinksObject = mGson.fromJson(paginationObject,
                            TypeToken.get(PaginationWithLinksObject.class).getType());
                }
                // links is array
                else if (linksJsonElement.isJsonArray())
                {
                    PaginationWithLinksArray paginationWithLinksArray = mGson.fromJson(paginationObject,
                            TypeToken.get(PaginationWithLinksArray.class).getType());

                    // end result needs to be object anyway
                    // so parse array into object
                    paginationWithLinksObject = new PaginationWithLinksObject();
                    // Only the first link set is kept: links [A, B] gives A, while an empty array
                    // leaves links null.
                    if (paginationWithLinksArray.getLinks() != null && paginationWithLinksArray.getLinks().size() > 0)
                    {
                        paginationWithLinksObject.setLinks(paginationWithLinksArray.getLinks().get(0));
                    }

                    // Each -1 is skipped, leaving the new object's own -1 in place; a count of 20
                    // is copied as 20.
                    if (paginationWithLinksArray.getCount() != -1)
                    {
                        paginationWithLinksObject.setCount(paginationWithLinksArray.getCount());
                    }

                    if (paginationWithLinksArray.getCurrentPage() != -1)
                    {
                        paginationWithLinksObject.setCurrentPage(paginationWithLinksArray.getCurrentPage());
                    }

                    if (paginationWithLinksArray.getPerPage() != -1)
                    {
                        paginationWithLinksObject.setPerPage(paginationWithLinksArray.getPerPage());
                    }

                    if (paginationWithLinksArray.getTotal() != -1)
                    {
                        paginationWithLinksObject.setTotal(paginationWithLinksArray.getTotal());
                    }

                    if (paginationWithLinksArray.getTotalPages() != -1)
                    {
                        paginationWithLinksObject.setTotalPages(paginationWithLinksArray.getTotalPages());
                    }

                }
                else
                {
                    // Reached when links is a string, number, boolean or JSON null.
                    throw new JsonParseException("links is of unexpected tyoe");
                }

            }

            meta.setPagination(paginationWithLinksObject);
        }
        return meta;
    }
}
