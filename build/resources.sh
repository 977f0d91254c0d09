#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes on the class path
# (target/classes), rewrites the few aapt2-only spellings in their res/ for Debian's aapt (v1),
# and runs aapt over the app's and the libraries' resources: target/app.ap_ (read by Robolectric)
# and R.java for the app, for every library package and for the code's own module packages.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.developer.odoc
# The code's own modules that use an R of their own package (one id set with the app's).
OWN_PKGS="life.odoc.callkit life.odoc.patientsdk life.odoc.utilities life.odoc.commonlib"
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/generated-res/values

# 1. Unpack each AAR once; its classes.jar and libs/*.jar go into target/classes.
find $T/aar-files -name '*.aar' | sort | while read -r aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res=$dir/res
    # aapt v1 has no <macro>: expand @macro/x with its value, then drop the macros.
    grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$res" 2>/dev/null \
      | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1([\"<])|\2\\1|g#' > "$dir/macros.sed" || true
    if [ -s "$dir/macros.sed" ]; then
      find "$res" -name '*.xml' | xargs sed -i -E -f "$dir/macros.sed"
      find "$res" -name '*.xml' | xargs sed -i -E 's|<macro name="[^"]+">[^<]*</macro>||g'
    fi
    # Folders for API 30+ name framework resources that API 29's framework-res lacks.
    find "$res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    find "$res" -name '*.xml' -path '*values*' | xargs -r sed -i -E \
      -e 's|<id name="([^"]+)" */>|<item type="id" name="\1"/>|g' \
      -e 's|<id name="([^"]+)">[^<]*</id>|<item type="id" name="\1"/>|g' \
      -e 's|(<attr name="android:[^"]+") format="[^"]+"|\1|g' \
      -e 's|<attr format="[^"]+" name="(android:[^"]+)"|<attr name="\1"|g' \
      -e 's|<dimen name="([^"]+)">([0-9.]+%)</dimen>|<item type="dimen" name="\1" format="fraction">\2</item>|g'
    # Ids used before their @+id: declare every @+id of the AAR in a values file.
    declared=$(grep -rhoE '<item type="id" name="[^"]+"' "$res"/values* 2>/dev/null | sed -E 's/.*name="([^"]+)"/\1/' | sort -u || true)
    mkdir -p "$res/values"
    { grep -rhoE '@\+id/[A-Za-z0-9_]+' "$res" 2>/dev/null || true; } | sed 's|@+id/||' | sort -u \
      | comm -23 - <(echo "$declared") \
      | awk 'BEGIN{print "<resources>"} {print "<item type=\"id\" name=\""$1"\"/>"} END{print "</resources>"}' \
      > "$res/values/zz_aapt1_ids.xml"
  fi
  touch "$dir/.done"
done

# 2. android:X attributes that API 29 does not have: app attrs aapt1_android_X in styleables,
#    dropped from styles; R gets Styleable_android_X as an alias.
public=$T/framework-public.txt
[ -f $public ] || aapt dump resources $FW | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's|android:attr/||' | sort -u > $public
RES_DIRS=()
for d in $T/aars/*/res; do [ -d "$d" ] && [ -n "$(ls -A "$d")" ] && RES_DIRS+=("$d"); done
used=$(grep -rhoE '<attr name="(aapt1_android_|android:)[A-Za-z0-9_]+"' "${RES_DIRS[@]}" | sed -E 's/.*android[:_]([^"]+)"/\1/' | sort -u)
missing=$(comm -23 <(echo "$used") $public)
{
  echo '<resources>'
  for a in $missing; do echo "<attr name=\"aapt1_android_$a\" format=\"reference|color|dimension|float|integer|string|boolean\"/>"; done
  echo '</resources>'
} > $T/generated-res/values/aapt1_attrs.xml
for a in $missing; do
  { grep -rlE "android:$a\"" "${RES_DIRS[@]}" || true; } | xargs -r sed -i -E \
    -e "s|<attr name=\"android:$a\" */>|<attr name=\"aapt1_android_$a\"/>|g" \
    -e "/<item name=\"android:$a\"/d" -e "s| android:$a=\"[^\"]*\"||g"
done

# 3. aapt over the app's resources and every library's.
ARGS=()
[ -d src/main/res ] && ARGS+=(-S src/main/res)
for d in "${RES_DIRS[@]}"; do ARGS+=(-S "$d"); done
ARGS+=(-S $T/generated-res)
[ -d src/main/assets ] && ARGS+=(-A src/main/assets)
# Libraries' assets too (the country picker's phone-number metadata is one).
for d in $T/aars/*/assets; do [ -d "$d" ] && ARGS+=(-A "$d"); done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I $FW \
  "${ARGS[@]}" -J $T/generated-sources/r --output-text-symbols $T -F $T/app.ap_

# 4. The app's R: inner classes made non-final, aliases for the renamed attributes; one small R per
#    other package whose inner classes extend the app's (same ids).
R=$T/generated-sources/r/${APP_PKG//.//}/R.java
sed -i -E 's/public static final class/public static class/' $R
for a in $missing; do
  sed -i -E "s|^( *)public static final int ([A-Za-z0-9_]+)_aapt1_android_$a = ([0-9]+);|&\n\1public static final int \2_android_$a = \3;|" $R
done
types=$(grep -oE 'public static class [a-z]+' $R | awk '{print $4}')
pkgs=$(for d in $T/aars/*/; do [ -f "$d/AndroidManifest.xml" ] && [ -d "$d/res" ] && \
  grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | sed -E 's/package="(.*)"/\1/'; done | sort -u; true)
for p in $pkgs $OWN_PKGS; do
  [ "$p" = "$APP_PKG" ] && continue
  f=$T/generated-sources/r/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$f"
done

# 5. PriceIndicatorView names the attr state_primary by its number, 0x7f0405d0. aapt v1 gives attrs type 0x01,
#    so the compiled colour lists that use state_primary get that number in place of aapt's.
python3 - $T/app.ap_ "$(awk '$2=="attr" && $3=="state_primary" {print $4}' $T/R.txt)" 0x7f0405d0 <<'PY'
import sys, zipfile, os
ap, old, new = sys.argv[1], sys.argv[2], int(sys.argv[3], 16)
if old:
    old_b, new_b = int(old, 16).to_bytes(4, 'little'), new.to_bytes(4, 'little')
    with zipfile.ZipFile(ap) as z:
        entries = [(i, z.read(i.filename)) for i in z.infolist()]
    with zipfile.ZipFile(ap + '.tmp', 'w') as z:
        for info, data in entries:
            if info.filename.startswith('res/color') and old_b in data:
                data = data.replace(old_b, new_b)
            z.writestr(info, data)
    os.replace(ap + '.tmp', ap)
PY
