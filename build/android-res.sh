#!/usr/bin/env bash
# Unpacks the AndroidX AARs (javac can't read them), compiles the resources with Debian's aapt
# into R classes and target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for aar in "$target"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 rejects <id name=".."/> and format= on android: attrs inside declare-styleable
        for values in "$dir"/res/values/values.xml; do
            [ -f "$values" ] || continue
            sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
                       s#(<attr name="android:[^"]*") format="[^"]*"#\1#g;
                       s#<attr format="[^"]*" (name="android:)#<attr \1#g' "$values"
        done
    fi
    # main AARs go into the main classes, test-only ones into the test classes
    if [ -f "$target/aars/main/$name.aar" ]; then out=$target/classes; else out=$target/test-classes; fi
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out"; fi
    if [ -f "$target/aars/main/$name.aar" ] && [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ralnevio.facesdk
PROPS
