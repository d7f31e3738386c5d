package ir.belremex.locklibrary;

public final class R {
    private R() { }
}
