package ir.belremex.bdood;

public final class BuildConfig {
}
