#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R
# and the resource apk with Debian's aapt, writes Robolectric's test_config.properties and
# builds the native engine's stand-in (stubs/jni) as a shared library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/native

# 1. each AAR (copied by Maven to target/aar) unpacked; its classes.jar and libs/*.jar into target/classes
for aar in $T/aar/*.aar; do
    dir="${aar%.aar}"
    [ -f "$dir/.done" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    touch "$dir/.done"
done

# 2. R of com.vc.videochat and of the libraries whose views read their own R, and the resource apk
res_args=(-S src/main/res)
packages=()
for dir in $T/aar/*/; do
    [ -d "$dir/res" ] || continue
    case "$dir" in *soloader*|*fresco*|*drawee*|*imagepipeline*|*fbcore*|*glide*|*gravitysnaphelper*|*webrtc*|*monitor*) continue;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case "$pkg" in ""|androidx.lifecycle.runtime|androidx.browser) ;; *) packages+=("$pkg");; esac
    res_args+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    --extra-packages "$extra" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.ap_

# 3. where Robolectric finds the manifest, resources and resource apk
mkdir -p $T/classes/com/android/tools
base=$(pwd)
cat > $T/classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$T/resources.ap_
EOP

# 4. the native engine's stand-in
if ls stubs/jni/*.c >/dev/null 2>&1; then
    JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    # under the library name that App.getNativeLibPath gives JniMethods.loadNativeLibrary
    name=$(sed -n 's/.*libName = "\(.*\)";.*/\1/p' src/main/java/com/vc/app/App.java)
    gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$name.so" stubs/jni/*.c
fi
