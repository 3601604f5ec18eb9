#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project root.
# Input : target/aars/main/*.aar (compile-scope AARs) and target/aars/test/*.aar (test-only AARs),
#         copied there by maven-dependency-plugin.
# Output: target/generated-sources/r/**/R.java     (app R + R of every library package its classes use)
#         target/resources.ap_                      (binary resources for Robolectric)
#         target/classes/**                         (classes.jar + libs/*.jar of compile-scope AARs)
#         target/test-classes/**                    (classes of test-only AARs, e.g. androidx.test:monitor)
#         target/test-classes/com/android/tools/test_config.properties (tells Robolectric where the above is)
set -eu
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "missing tools: apt-get install -y aapt android-framework-res unzip" >&2; exit 1
fi
T=${1:-target}
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# unpack <aar> <dir-for-classes>: explode the AAR, copy its classes into the class dir
unpack() {
  d="$T/aar/$(basename "$1" .aar)"
  unzip -qq -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$2"
  done
  return 0
}

for a in "$T"/aars/test/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done

RES="-S src/main/res"; PKGS=""
for a in "$T"/aars/main/*.aar; do
  [ -f "$a" ] || continue
  unpack "$a" "$T/classes"
  if [ -d "$d/res" ]; then
    # aapt1 does not know the <id name="x"/> shorthand (lifecycle 2.3+, savedstate 1.1+)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    RES="$RES -S $d/res"
  fi
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done

# An R class is needed for each library package that some AAR class refers to ("pkg/R$...").
for j in "$T"/aar/*/classes.jar; do unzip -p "$j"; done > "$T/aar/all-classes.bin"
EXTRA=""
for p in $PKGS; do
  if grep -aqF "$(echo "$p" | tr . /)/R\$" "$T/aar/all-classes.bin"; then EXTRA="$EXTRA:$p"; fi
done

ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
# First -S wins on duplicates; --auto-add-overlay lets later dirs add new resources.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml $RES $ASSETS \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  ${EXTRA:+--extra-packages ${EXTRA#:}}

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
