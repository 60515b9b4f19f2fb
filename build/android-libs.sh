#!/usr/bin/env bash
# Build step (Maven generate-sources): puts each AAR's classes on the compile or test class path,
# makes the R classes and the resource package with Debian's aapt, and tells Robolectric where
# they are. Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aars"

# unpack AAR_DIR CLASSES_DIR [SKIP_DIR]: each AAR once into target/aars, its jars into CLASSES_DIR
unpack() {
    for aar in "$1"/*.aar; do
        name=$(basename "$aar" .aar)
        [ -n "${3:-}" ] && [ -f "$3/$name.aar" ] && continue
        d=$t/aars/$name
        if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
        done
    done
    return 0
}
unpack "$t/aar-main" "$t/classes"
unpack "$t/aar-test" "$t/test-classes" "$t/aar-main"

res=() packages=()
for aar in "$t"/aar-main/*.aar; do
    d=$t/aars/$(basename "$aar" .aar)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/bizpopcorn.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/bizpopcorn.ap_
android_custom_package=com.lorledor.bizpopcorn
PROPS
