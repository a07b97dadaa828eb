package nfc.connection;

/** Marker of a card reader handed around by ServiceLocator (app.update.PlayCoreDelegate). */
public interface CardConnection {
}
