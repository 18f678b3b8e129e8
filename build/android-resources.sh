#!/usr/bin/env bash
# Unpacks the aar libraries into target/classes, compiles the app's and the libraries' resources
# with Debian's aapt (R classes and an apk) and writes Robolectric's test config.
set -euo pipefail
T=target
X=$T/aar
G=$T/generated-sources/r
rm -rf "$X" "$G"
mkdir -p "$X" "$G" "$T/classes" "$T/assets" "$T/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$T/classes/META-INF"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk -m -J "$G" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dornevia.mvmbnidhi
PROPS
