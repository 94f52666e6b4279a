#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and runs Debian's aapt over the app's and
# the libraries' resources: R classes for every package and the resource apk Robolectric reads.
# Called by the pom in generate-sources: prepare-android.sh <basedir> <build directory>.
set -euo pipefail
base=$1
target=$2
jar=jar
[ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/jar" ] && jar="$JAVA_HOME/bin/jar"

# unpack <folder of .aar files> <folder that gets their classes>
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && "$jar" xf "$aar")
        for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$classes" ] && (cd "$2" && "$jar" xf "$classes")
        done
    done
    rm -f "$2/META-INF/MANIFEST.MF"
}
unpack "$target/aar" "$target/classes"
unpack "$target/test-aar" "$target/test-aar-classes"
mkdir -p "$target/robolectric-tmp" "$target/generated-sources/r"

res=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/compass.ap_"
