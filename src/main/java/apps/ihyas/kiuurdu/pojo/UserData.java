/*
 * Plain holder of the user's account fields with no logic of its own. Values are set one by one
 * while the JSON is parsed and read back through getters, except phone, code and verified, which
 * only have setters.
 */
package apps.ihyas.kiuurdu.pojo;

/**
 * The signed in user as the API sends it (see JsonParser.getUser), kept in PreferenceSettings.
 */
public class UserData {

    private String name;
    private String email;
    private String phone;
    private String code;
    private boolean blocked;
    private boolean verified;
    /**
     * subscribed and subscriptionExpirydate are two independent fields; nothing here keeps them in
     * step, so each reader decides which one it checks.
     */
    private boolean subscribed;
    /**
     * Kept as the plain number received; this class does no date conversion.
     */
    private long subscriptionExpirydate;
    private String subscription_plan;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public long getSubscriptionExpirydate() {
        return subscriptionExpirydate;
    }

    public void setSubscriptionExpirydate(long subscriptionExpirydate) {
        this.subscriptionExpirydate = subscriptionExpirydate;
    }

    public String getSubscription_plan() {
        return subscription_plan;
    }

    public void setSubscription_plan(String subscription_plan) {
        this.subscription_plan = subscription_plan;
    }
}
