package com.telrirex.grid;

public final class BuildConfig {
}
