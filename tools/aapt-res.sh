#!/usr/bin/env bash
# Usage: aapt-res.sh <basedir> <builddir> <app-package> [<more-app-R-packages, colon-separated>]
# 1) puts classes.jar (+ libs/*.jar) of every unpacked AAR into target/classes
# 2) runs Debian aapt over app res + every AAR's res, writing R.java for the app
#    package and (via --extra-packages) for every AAR package, and the resource APK.
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3; APP_EXTRA=${4:-}
AARS=$OUT/aar
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$OUT/classes" "$OUT/generated-sources/r"
RES_ARGS=(); EXTRA=()
# unzip every .aar copied by maven-dependency-plugin:copy-dependencies (Maven has no 'aar' unarchiver)
rm -rf "$AARS"; mkdir -p "$AARS"
for f in "$OUT"/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$AARS/$n"; unzip -qo "$f" -d "$AARS/$n"
done
# androidx.core >= 1.7 declares android:lStar (API 31) in styleable ColorStateListItem;
# Debian's framework-res.apk is API 29: drop it here, alias the R field after aapt (below)
find "$AARS" -path '*/res/values*' -name '*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
# AAR values were written by AAPT2; Debian's aapt (v1) wants <item type="id"> instead of <id>
find "$AARS" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)">[^<]*</id>#<item type="id" name="\1"/>#g' {} +
for d in "$AARS"/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$OUT/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$OUT/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ] && [ -d "$d/res" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && EXTRA+=("$p")
  fi
done
[ -n "$APP_EXTRA" ] && EXTRA+=(${APP_EXTRA//:/ })   # more R packages of the app itself
EXTRA_CSV=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
set -x
aapt package -f --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${ASSETS[@]}" \
  --extra-packages "$EXTRA_CSV" \
  -m -J "$OUT/generated-sources/r" \
  -F "$OUT/app-resources.ap_"
set +x
find "$OUT/generated-sources/r" -name R.java -exec sed -i -E \
  's/(public static (final )?int ColorStateListItem_lStar *= *([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar=\3;/' {} +
