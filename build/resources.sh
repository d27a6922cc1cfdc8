#!/usr/bin/env bash
# Unpacks the library aars that Maven copied, puts their classes on the class paths and has
# Debian's aapt make R (for the app and every library package) and the resource apk Robolectric loads.
set -euo pipefail
target=$1 framework=$2
unpack() { # aar folder, unpacked folder, classes folder
    mkdir -p "$3"
    for aar in "$1"/*.aar; do
        if [ ! -e "$aar" ] || [ "$1" != "$target/aars" -a -e "$target/aars/${aar##*/}" ]; then continue; fi
        dir=$2/$(basename "$aar" .aar)
        mkdir -p "$dir" && unzip -oq "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -oq "$jar" -d "$3"; fi
        done
        # aapt v1 does not know aapt2's <id name="x"/> shorthand.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
    done
}
unpack "$target/aars" "$target/aar" "$target/classes"
unpack "$target/test-aars" "$target/test-aar" "$target/test-classes"

args=(-S src/main/res) packages=()
for dir in "$target"/aar/*/; do
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then args+=(-S "$dir/res"); fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then packages+=("$package"); fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$(cd "$target" && pwd)/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
