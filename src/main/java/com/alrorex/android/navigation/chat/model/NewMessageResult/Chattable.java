/*
 * Maps a JSON object of account identifiers and display settings, with Gson filling the fields
 * from snake_case keys. ChattableDeserializer first parses the whole object reflectively, then
 * handles sms_gateway_params by hand, because the matching field has no @SerializedName and so is
 * not read from that key. An object value there becomes SmsGatewayParams, a primitive clears the
 * field, and a missing or null key keeps whatever the first pass set. Fields typed Object accept
 * any JSON shape, and timestamps and several flags are kept as raw strings.
 */
package com.alrorex.android.navigation.chat.model.NewMessageResult;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class Chattable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("active")
    @Expose
    private Integer active;
    @SerializedName("group_id")
    @Expose
    private Integer groupId;
    /**
     * Typed Object, so Gson stores whatever arrives: null, a Double for any number, a String, a
     * Boolean, a list or a map; callers must check the runtime type before using it.
     */
    @SerializedName("manager_id")
    @Expose
    private Object managerId;
    /**
     * Also Object, so an id sent as 5 comes back as the Double 5.0, not an Integer.
     */
    @SerializedName("billing_plan_id")
    @Expose
    private Object billingPlanId;
    @SerializedName("map_id")
    @Expose
    private Integer mapId;
    /**
     * Object like managerId, so a numeric limit is a Double and a missing limit is null.
     */
    @SerializedName("devices_limit")
    @Expose
    private Object devicesLimit;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Kept as the raw string from the JSON; nothing in this class parses it into a date.
     */
    @SerializedName("subscription_expiration")
    @Expose
    private String subscriptionExpiration;
    @SerializedName("loged_at")
    @Expose
    private String logedAt;
    /**
     * Object, read in the same loose way as the other Object fields.
     */
    @SerializedName("api_hash_expire")
    @Expose
    private Object apiHashExpire;
    /**
     * Nested object parsed by the default reflective Gson inside the deserializer, not by any
     * adapter registered on the caller's Gson.
     */
    @SerializedName("available_maps")
    @Expose
    private AvailableMaps availableMaps;
    @SerializedName("sms_gateway_app_date")
    @Expose
    private String smsGatewayAppDate;
    private SmsGatewayParams smsGatewayParams;
    @SerializedName("open_geofence_groups")
    @Expose
    private String openGeofenceGroups;
    @SerializedName("open_device_groups")
    @Expose
    private String openDeviceGroups;
    @SerializedName("week_start_day")
    @Expose
    private String weekStartDay;
    @SerializedName("top_toolbar_open")
    @Expose
    private String topToolbarOpen;
    @SerializedName("map_controls")
    @Expose
    private MapControls mapControls;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("unit_of_altitude")
    @Expose
    private String unitOfAltitude;
    @SerializedName("lang")
    @Expose
    private String lang;
    @SerializedName("unit_of_distance")
    @Expose
    private String unitOfDistance;
    @SerializedName("unit_of_capacity")
    @Expose
    private String unitOfCapacity;
    @SerializedName("timezone_id")
    @Expose
    private Integer timezoneId;
    @SerializedName("sms_gateway")
    @Expose
    private String smsGateway;
    @SerializedName("sms_gateway_url")
    @Expose
    private String smsGatewayUrl;
    @SerializedName("settings")
    @Expose
    private Settings settings;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Object getManagerId() {
        return managerId;
    }

    public void setManagerId(Object managerId) {
        this.managerId = managerId;
    }

    public Object getBillingPlanId() {
        return billingPlanId;
    }

    public void setBillingPlanId(Object billingPlanId) {
        this.billingPlanId = billingPlanId;
    }

    public Integer getMapId() {
        return mapId;
    }

    public void setMapId(Integer mapId) {
        this.mapId = mapId;
    }

    public Object getDevicesLimit() {
        return devicesLimit;
    }

    public void setDevicesLimit(Object devicesLimit) {
        this.devicesLimit = devicesLimit;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubscriptionExpiration() {
        return subscriptionExpiration;
    }

    public void setSubscriptionExpiration(String subscriptionExpiration) {
        this.subscriptionExpiration = subscriptionExpiration;
    }

    public String getLogedAt() {
        return logedAt;
    }

    public void setLogedAt(String logedAt) {
        this.logedAt = logedAt;
    }

    public Object getApiHashExpire() {
        return apiHashExpire;
    }

    public void setApiHashExpire(Object apiHashExpire) {
        this.apiHashExpire = apiHashExpire;
    }

    public AvailableMaps getAvailableMaps() {
        return availableMaps;
    }

    public void setAvailableMaps(AvailableMaps availableMaps) {
        this.availableMaps = availableMaps;
    }

    public String getSmsGatewayAppDate() {
        return smsGatewayAppDate;
    }

    public void setSmsGatewayAppDate(String smsGatewayAppDate) {
        this.smsGatewayAppDate = smsGatewayAppDate;
    }

    public SmsGatewayParams getSmsGatewayParams() {
        return smsGatewayParams;
    }

    /**
     * Used by ChattableDeserializer both to store parsed params and to clear them to null.
     */
    public void setSmsGatewayParams(final SmsGatewayParams smsGatewayParams) {
        this.smsGatewayParams = smsGatewayParams;
    }

    public String getOpenGeofenceGroups() {
        return openGeofenceGroups;
    }

    public void setOpenGeofenceGroups(String openGeofenceGroups) {
        this.openGeofenceGroups = openGeofenceGroups;
    }

    public String getOpenDeviceGroups() {
        return openDeviceGroups;
    }

    public void setOpenDeviceGroups(String openDeviceGroups) {
        this.openDeviceGroups = openDeviceGroups;
    }

    public String getWeekStartDay() {
        return weekStartDay;
    }

    public void setWeekStartDay(String weekStartDay) {
        this.weekStartDay = weekStartDay;
    }

    public String getTopToolbarOpen() {
        return topToolbarOpen;
    }

    public void setTopToolbarOpen(String topToolbarOpen) {
        this.topToolbarOpen = topToolbarOpen;
    }

    public MapControls getMapControls() {
        return mapControls;
    }

    public void setMapControls(MapControls mapControls) {
        this.mapControls = mapControls;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUnitOfAltitude() {
        return unitOfAltitude;
    }

    public void setUnitOfAltitude(String unitOfAltitude) {
        this.unitOfAltitude = unitOfAltitude;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getUnitOfDistance() {
        return unitOfDistance;
    }

    public void setUnitOfDistance(String unitOfDistance) {
        this.unitOfDistance = unitOfDistance;
    }

    public String getUnitOfCapacity() {
        return unitOfCapacity;
    }

    public void setUnitOfCapacity(String unitOfCapacity) {
        this.unitOfCapacity = unitOfCapacity;
    }

    public Integer getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(Integer timezoneId) {
        this.timezoneId = timezoneId;
    }

    public String getSmsGateway() {
        return smsGateway;
    }

    public void setSmsGateway(String smsGateway) {
        this.smsGateway = smsGateway;
    }

    public String getSmsGatewayUrl() {
        return smsGatewayUrl;
    }

    public void setSmsGatewayUrl(String smsGatewayUrl) {
        this.smsGatewayUrl = smsGatewayUrl;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Gson deserializer that runs a default reflective parse, then sets smsGatewayParams from the
     * snake_case key, whose value may be an object or a primitive.
     */
    public static class ChattableDeserializer implements JsonDeserializer<Chattable> {

        /**
         * Returns a populated Chattable; throws JsonSyntaxException when json or the value at
         * sms_gateway_params cannot be read as the expected type.
         */
        @Override
        public Chattable deserialize(final JsonElement json,
                             final Type typeOfT, final JsonDeserializationContext context)
                                                                throws JsonParseException {
            // A fresh Gson, not context, does the bulk parse, so any adapter registered for
            // Chattable is not invoked again on the same element; nested types such as Settings
            // and MapControls also get only default reflective handling here.
            final Chattable accountState = new Gson().fromJson(json ,Chattable.class);

            // Reached only for an object or JSON null, since the parse above already throws for
            // arrays and primitives.
            final JsonObject jsonObject = json.getAsJsonObject();

            // If the key is missing or null, smsGatewayParams stays null.
            if (jsonObject.has("sms_gateway_params")) {
                final JsonElement elem = jsonObject.get("sms_gateway_params");
                // A key present with a JSON null value is treated like a missing key.
                if (elem != null && !elem.isJsonNull()) {
                    // A primitive here, such as a string, number or boolean, holds no params.
                    if (elem.isJsonPrimitive()) {
                        // Overrides any value the first pass read from a smsGatewayParams key.
                        accountState.setSmsGatewayParams(null);
                    } else {
                        // An object is read as the params. An array at the key throws
                        // JsonSyntaxException.
                        accountState.setSmsGatewayParams(new Gson().fromJson(elem, SmsGatewayParams.class));
                    }
                }
            }

            // If sms_gateway_params is absent or JSON null, smsGatewayParams keeps what the first
            // pass gave it.
            return accountState;
        }
    }

}
