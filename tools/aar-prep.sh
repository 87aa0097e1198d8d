#!/usr/bin/env bash
# Turn the AARs that maven-dependency-plugin copied to target/aar/*.aar into things javac,
# surefire and Robolectric can use:
#   1. every AAR's classes.jar (+ libs/*.jar) is extracted into target/classes
#   2. aapt generates R.java for the app package and for every AAR package that has resources
#      (--extra-packages) and packages target/resources.ap_ (manifest + compiled resources)
#   3. target/test-classes/com/android/tools/test_config.properties points Robolectric at them
set -euo pipefail
B=$(cd "$1" && pwd)                      # ${project.basedir}
T=$(mkdir -p "$2" && cd "$2" && pwd)     # ${project.build.directory}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "aar-prep: need aapt and $FW (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=(-S "$B/src/main/res")
pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
cmd=(aapt package -f -m --auto-add-overlay
  -M "$B/src/main/AndroidManifest.xml" "${res_args[@]}"
  -I "$FW"
  -J "$T/generated-sources/r" --extra-packages "$extra"
  -F "$T/resources.ap_")
echo "${cmd[*]}" > "$T/aar/aapt-command.txt"
"${cmd[@]}" > "$T/aar/aapt.log" 2>&1 || { cat "$T/aar/aapt.log" >&2; echo "aar-prep: aapt failed" >&2; exit 1; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.weather.weather_forecast.weather_radar.weather_tomorrow
PROPS
