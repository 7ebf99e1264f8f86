#!/bin/bash
# Unpacks the AARs Maven copied to target/aars (classes onto the class path, res for aapt), runs Debian's
# aapt over the app's and the AARs' resources (R.java and the resources apk that Robolectric reads), and
# makes the stand-in backend's TLS key for the host names in stubs/hosts.
# Usage: scripts/resources.sh [output dir, default target]
set -e
cd "$(dirname "$0")/.."
out=$(realpath -m "${1:-target}")
res=() pkgs=()
for aar in target/aars/*.aar target/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    dir=target/aar/$(basename "$aar" .aar)
    classes=target/classes; [[ $aar == target/test-aars/* ]] && classes=target/test-classes
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        mkdir -p $classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qqo "$jar" -d $classes -x 'META-INF/*'
        done
    fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        pkgs+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
    fi
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > "$out/test-classes/com/android/tools/test_config.properties"
if [ ! -f target/stub-keystore.p12 ] && [ -f stubs/hosts ]; then
    keytool -genkeypair -keyalg RSA -keysize 2048 -alias stub -dname CN=stub -validity 3650 -storetype PKCS12 \
        -keystore target/stub-keystore.p12 -storepass changeit \
        -ext "SAN=$(awk '/^[0-9]/ {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)"
fi
