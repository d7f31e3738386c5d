package com.belremex.qrscanner;

public final class BuildConfig {
}
