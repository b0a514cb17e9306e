/*
 * Checks the chat JSON rules with a lenient Gson that has only two custom adapters:
 * MetaTypeAdapter for Meta and ChattableDeserializer for Chattable. Pagination "links" may come as
 * an object with "next" or as an array whose first element is used. An empty array gives null
 * links. A missing "links" makes the whole pagination null, and a string fails.
 */
package com.alrorex.android.navigation.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.alrorex.android.navigation.chat.model.GetMessagesResult.Meta;
import com.alrorex.android.navigation.chat.model.GetMessagesResult.PaginationWithLinksObject;
import com.alrorex.android.navigation.chat.model.NewMessageResult.Chattable;
import com.alrorex.android.navigation.chat.network.MetaTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.junit.Test;

/**
 * The chat's JSON rules, read with the adapters that NetworkManager registers.
 */
public class ChatModelsTest {

    private final Gson gson = new GsonBuilder()
            .setLenient()
            .registerTypeAdapter(Meta.class, new MetaTypeAdapter())
            .registerTypeAdapter(Chattable.class, new Chattable.ChattableDeserializer())
            .create();

    /**
     * Wraps a fragment of links into a pagination with total 7 and per_page 5; the fragment must
     * start with a comma or be empty.
     */
    private PaginationWithLinksObject pagination(String links) {
        return gson.fromJson("{\"pagination\": {\"total\": 7, \"per_page\": 5" + links + "}}", Meta.class)
                .getPagination();
    }

    @Test
    public void linksAreReadAsAnObjectOrTheFirstOfAnArray() {
        assertEquals("http://x/chat/messages?page=2",
                pagination(", \"links\": {\"next\": \"http://x/chat/messages?page=2\"}").getLinks().getNext());

        PaginationWithLinksObject fromArray = pagination(", \"links\": [{\"next\": \"http://x/?page=3\"}]");
        assertEquals("http://x/?page=3", fromArray.getLinks().getNext());
        assertEquals(Integer.valueOf(7), fromArray.getTotal());
        // "count" is absent from this JSON and is read as -1.
        assertEquals(Integer.valueOf(-1), fromArray.getCount());

        PaginationWithLinksObject empty = pagination(", \"links\": []");
        assertNull(empty.getLinks());
        assertEquals(Integer.valueOf(5), empty.getPerPage());
    }

    @Test
    public void missingOrBadlyShapedLinks() {
        // An empty links object gives "-" as its next link, while a pagination with no "links" at
        // all comes back as null.
        assertEquals("-", pagination(", \"links\": {}").getLinks().getNext());
        assertNull(pagination(""));
        assertThrows(JsonParseException.class, () -> pagination(", \"links\": \"next\""));
    }

    /**
     * An object under "sms_gateway_params" fills that field, and a string leaves it null. In both
     * cases the inner key of the same name does not overwrite the outer "sms_gateway".
     */
    @Test
    public void smsGatewayParamsFillTheirOwnFieldAndLeaveTheSmsGateway() {
        String base = "{\"email\": \"a@b.example\", \"sms_gateway\": \"gate\"";
        Chattable fromObject = gson.fromJson(base + ", \"sms_gateway_params\": {\"sms_gateway_params\": \"inner\"}}",
                Chattable.class);
        assertNotNull(fromObject.getSmsGatewayParams());
        assertEquals("gate", fromObject.getSmsGateway());
        Chattable fromString = gson.fromJson(base + ", \"sms_gateway_params\": \"x\"}", Chattable.class);
        assertNull(fromString.getSmsGatewayParams());
        assertEquals("gate", fromString.getSmsGateway());
    }
}
