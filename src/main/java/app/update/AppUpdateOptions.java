package app.update;

public abstract class AppUpdateOptions {

    public static AppUpdateOptions create(int appUpdateType) {
        Integer type = appUpdateType;
        Boolean allowDeletion = Boolean.FALSE;
        if (type != null && allowDeletion != null) {
            int typeValue = type;
            boolean allowDeletionValue = allowDeletion;
            return new AppUpdateOptionsImpl(typeValue, allowDeletionValue);
        }
        StringBuilder missing = new StringBuilder();
        if (type == null) {
            missing.append(" appUpdateType");
        }
        if (allowDeletion == null) {
            missing.append(" allowAssetPackDeletion");
        }
        String properties = String.valueOf(missing);
        int capacity = properties.length() + 28;
        String message = new StringBuilder(capacity).append("Missing required properties:").append(properties).toString();
        throw new IllegalStateException(message);
    }

    public abstract int appUpdateType();

    public abstract boolean allowAssetPackDeletion();

}
