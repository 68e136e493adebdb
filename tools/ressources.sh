#!/bin/bash
# Ressources de l'appli : les classes des AAR vont dans target/classes, leurs res/ et celles
# de src/main/res passent par l'aapt de Debian (R.java des paquets androidx générés, sauf celui
# de fr.belralio, fourni et figé par res/values/public.xml), et Robolectric trouve le tout
# par com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-res $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=()
pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # <id name=".."/> est plus récent que cet aapt.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_
# fr.belralio.R est celui du dépôt ; ses numéros doivent être ceux d'aapt.
gen=$T/generated-sources/r/fr/belralio/R.java
python3 - "$gen" src/main/java/fr/belralio/R.java <<'PY'
import re, sys
def ids(path, pattern):
    src = open(path).read()
    return {(c, n): int(v, 0) for c, body in re.findall(r'class (\w+) \{(.*?)\n    \}', src, re.S)
            for n, v in re.findall(pattern, body)}
made = ids(sys.argv[1], r'int (\w+)=(0x[0-9a-f]+);')
given = ids(sys.argv[2], r'int (\w+) = (\d+);')
bad = [k for k, v in given.items() if k[0] != 'styleable' and made.get(k) != v]
if bad: sys.exit("R.java et aapt divergent : %s" % bad)
PY
rm "$gen"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=fr.belralio
PROPS
