#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aar (their classes onto the class path)
# and target/aar-test (onto the test class path),
# and links the app's resources with theirs, writing R.java and target/kangxi.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
res=() assets=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$(cd ../../.. && pwd)/$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd $T/classes && jar xf "../../$j" && rm -rf META-INF)
    done
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric's own AARs (androidx.test) go onto the test class path.
mkdir -p $T/test-classes
for aar in $T/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  (cd $T/test-classes && jar xf "../../$aar" classes.jar && jar xf classes.jar && rm -rf classes.jar META-INF)
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
[ -d src/main/assets ] && assets=(-A src/main/assets "${assets[@]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/kangxi.ap_
