package base;

/**
 * The app's crypto helper as the event log handler receives it; the handler needs none of its
 * operations yet.
 */
public class Crypto {
}
