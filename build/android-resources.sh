#!/bin/bash
# Build step run by Maven (generate-sources): opens the AARs that Maven copied, puts their classes
# on the class paths, and has Debian's aapt make every R class and the resource apk that Robolectric
# loads. Usage: build/android-resources.sh <target dir>
set -euo pipefail
cd "$(dirname "$0")/.."
target=$(realpath -m "$1")
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res=(-S src/main/res)
packages=()
for kind in main test; do
    dest="$target/classes"
    [ "$kind" = test ] && dest="$target/test-classes"
    for aar in "$target/aars-$kind"/*.aar; do
        dir="$target/aar/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$lib" ]; then (cd "$dest" && jar xf "$lib" && rm -rf META-INF); fi
        done
        if [ "$kind" = main ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garrilio.ocrdict
PROPS
