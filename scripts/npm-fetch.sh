#!/usr/bin/env bash
# Fetches the two npm packages the build takes Java from, into .npm/ (once):
# react-native@0.61.5 (its AAR in a Maven layout under android/) and
# react-native-linear-gradient@2.5.6 (only LinearGradientView.java is compiled).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p .npm
cd .npm
if [ ! -f react-native/android/com/facebook/react/react-native/0.61.5/react-native-0.61.5.aar ]; then
    npm pack --silent react-native@0.61.5 >/dev/null
    rm -rf react-native && mkdir react-native
    tar xzf react-native-0.61.5.tgz -C react-native --strip-components=1 package/android
    rm -f react-native-0.61.5.tgz
fi
if [ ! -f linear-gradient-src/com/BV/LinearGradient/LinearGradientView.java ]; then
    npm pack --silent react-native-linear-gradient@2.5.6 >/dev/null
    tar xzf react-native-linear-gradient-2.5.6.tgz package/android/src/main/java/com/BV/LinearGradient/LinearGradientView.java
    mkdir -p linear-gradient-src/com/BV/LinearGradient
    mv package/android/src/main/java/com/BV/LinearGradient/LinearGradientView.java linear-gradient-src/com/BV/LinearGradient/
    rm -rf package react-native-linear-gradient-2.5.6.tgz
fi
