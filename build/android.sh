#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs Maven resolved, puts their
# classes into target/classes, links all resources with Debian's aapt into R sources and
# target/resources.ap_, and writes the config Robolectric reads to find them.
# Usage: build/android.sh <framework-res.apk>
set -euo pipefail
fw=$1
t=$PWD/target
ex=$t/aar
gen=$t/generated-sources/r
cfg=$t/generated-test-resources/android/com/android/tools
rm -rf "$ex" "$gen" "$cfg"
mkdir -p "$ex" "$gen" "$cfg" "$t/classes" "$t/ids/values"

res=()
pkgs=()
for aar in $(tr ':' ' ' < "$t/aars.txt"); do
  d=$ex/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    if [[ $aar == */io/github/scwang90/* ]]; then
      # SmartRefreshLayout 2.0.x is compiled against the old support library.
      java -cp "$t/tools/*" build/Remap.java "$jar" "$jar.androidx"
      jar=$jar.androidx
    fi
    unzip -q -o "$jar" -d "$t/classes"
  done
  if [ -d "$d/res" ]; then
    # aapt v1 mends: <id name=".."/> and format= on android: attributes.
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    res+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

# Some library layouts refer to ids before they are declared: declare every @+id up front.
{
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$ex"/*/res src/main/res | sed 's#@+id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$t/ids/values/ids.xml"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res[@]}" -S "$t/ids" \
  -J "$gen" --extra-packages "$extra" -F "$t/resources.ap_"
# aapt v1 refuses non-ASCII asset names, so the assets are added to the package afterwards.
jar ufM "$t/resources.ap_" -C src/main assets

cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.peltarix.ruanjiankv
CFG
