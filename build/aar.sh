#!/usr/bin/env bash
# Runs in Maven's generate-sources phase. Maven puts no AAR on a class path, so this unpacks the
# AARs that maven-dependency-plugin copied to target/aar: their classes go to target/classes, and
# aapt links their resources with the app's into R (target/generated-sources/r) and into
# target/resources.ap_, which Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
T=$base/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes/com/android/tools" "$T/generated-sources/r"
res_args=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  # PagerSlidingTabStrip predates AndroidX: rewrite its support-library ViewPager names (as a jetifier does)
  if [[ $aar == */pagerslidingtabstrip-* ]]; then
    java -cp "$T/tools/asm-9.11.1.jar:$T/tools/asm-commons-9.11.1.jar" build/Jetify.java "$d/classes.jar" "$d/classes-jetified.jar"
    mv "$d/classes-jetified.jar" "$d/classes.jar"
  fi
  if [[ -f $d/classes.jar ]]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'; fi
  for j in "$d"/libs/*.jar; do [[ -f $j ]] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; done
  if [[ -d $d/res ]]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [[ -n $p ]]; then pkgs+=("$p"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [[ -d src/main/assets ]] && echo "-A src/main/assets" ) \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=app.cybrook.trackview
PROPS
