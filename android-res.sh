#!/usr/bin/env bash
# Unpacks the AARs, runs aapt over the app's and the AARs' resources, writes R.java and Robolectric's config.
set -e
T=target; rm -rf $T/aar $T/r $T/classes $T/test-classes; mkdir -p $T/aar $T/r $T/test-classes/com/android/tools
S=(); P=()
IFS=: read -ra AARS <<< "$1"
for a in "${AARS[@]}"; do
  d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
rm -rf $T/classes/META-INF
find $T/aar -path '*/res/*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
  -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' -e 's#"@id/#"@+id/#g' {} +
M=src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $M -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$PWD/$M" \
  "$PWD/$T/resources.ap_" "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $M)" \
  > $T/test-classes/com/android/tools/test_config.properties
