package ir.belremex.locklibrary;

public final class BuildConfig {
}
