#!/usr/bin/env bash
# The part of an Android build that Maven lacks, run by pom.xml before compiling: unpacks each AAR (classes into
# target/classes), fixes three things that aapt v1 can't read in their resources, makes R and the resource apk
# with aapt, renames Glide 3's support-library references to androidx, and points Robolectric at the result.
set -euo pipefail
T=$PWD/target
rm -rf "$T/aar" "$T/ids"
mkdir -p "$T/aar" "$T/ids/values" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for f in $(tr ':' ' ' < "$T/aars.txt"); do
    d=$T/aar/$(basename "$f" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
    done
    rm -rf "$T/classes/META-INF"
    if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
    if [ -d "$d/res" ]; then
        # android: attrs may not be given a format again; <id> must be an <item type="id">
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$d/res")
    fi
done
# ids that layouts use before they are made
{ echo '<resources>'
  grep -rhoE '@\+id/\w+' src/main/res "$T"/aar/*/res | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'
  echo '</resources>'; } > "$T/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -S "$T/ids" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo 'rule android.support.v4.app.** androidx.fragment.app.@1' > "$T/glide.rules"
java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process "$T/glide.rules" "$T/tools/glide-3.7.0.jar" "$T/glide.jar"
(cd "$T/classes" && jar xf "$T/glide.jar" && rm -rf META-INF)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zenmevio.app\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
