#!/usr/bin/env bash
# Android part of the Maven build (run by antrun in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths,
# runs Debian's aapt over the app's and the libraries' resources to make R and the resource apk
# that Robolectric reads, and writes Robolectric's test_config.properties.
# Usage: android-build.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    echo "aapt or $framework is missing: apt-get install aapt android-framework-res" >&2
    exit 1
fi

unzip_into() { # archive, member pattern, target folder (exit code 11: nothing matched)
    unzip -qo "$1" "$2" -x 'META-INF/*' -d "$3" || [ $? -eq 11 ]
}

mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res_dirs=()
packages=()
for aar in "$out"/aar-main/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip_into "$jar" '*' "$out/classes"
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# AARs needed by the tests only (androidx.test monitor, espresso idling resource).
for aar in "$out"/aar-test/*.aar; do
    [ -f "$out/aar-main/$(basename "$aar")" ] && continue
    tmp=$(mktemp -d)
    unzip -qo "$aar" classes.jar -d "$tmp" || true
    [ -f "$tmp/classes.jar" ] && unzip_into "$tmp/classes.jar" '*' "$out/test-classes"
    rm -rf "$tmp"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_"

find "$out/generated-sources/r" -name '*.java' > "$out/r-sources.txt"
javac -nowarn --release 8 -d "$out/classes" @"$out/r-sources.txt"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
EOF
