package com.i18n.reactnativei18n;

public final class BuildConfig {
}
