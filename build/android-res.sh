#!/usr/bin/env bash
# Runs at generate-sources, after maven-dependency-plugin has copied every AAR
# dependency (transitive, all scopes) to target/aar/<groupId>.<artifactId>-<version>.aar.
#  0. unzips each to target/aar/<groupId>.<artifactId>-<version>/ (plexus has no 'aar' unarchiver);
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes, so javac,
#     kotlinc and surefire see them (Maven itself never puts an AAR on a class path);
#  2. runs Debian's aapt v10 over the app's res/ plus every AAR's res/ (app first, so it
#     overrides), emitting the app's R.java and the compiled resources APK
#     target/resources.ap_ that Robolectric loads (test_config.properties points at it);
#  3. writes a small R.java per library package (and per own package named in arg 4) (androidx.appcompat.R, ...) whose nested
#     classes extend the app's, so library code finds the merged ids.
# Args: <basedir> <build dir> <app package> [own packages that use a same-package R, comma-separated].
set -euo pipefail
basedir=$1 target=$2 app_pkg=$3 own_pkgs=${4:-}
aar_dir=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: run ./install-deps.sh" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: run ./install-deps.sh" >&2; exit 1; }

mkdir -p "$target/classes" "$target/generated-sources/r"
for a in "$aar_dir"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    # aapt v10 (aapt1) rejects three aapt2-isms that newer AARs carry. In res/values*:
    #  <id name="x"/> (shorthand for <item type="id" .../>), and a format= on an
    #  android: attribute inside <declare-styleable> ("already been defined").
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} + 2>/dev/null || true
    # ...and forward references to ids declared later in the same layout ("@id/x").
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
  fi
done
res_args=(-S "$basedir/src/main/res")
pkgs=()
IFS=, read -ra own <<< "$own_pkgs"
for p in "${own[@]}"; do [ -n "$p" ] && pkgs+=("$p"); done
for d in "$aar_dir"/*/; do
  d=${d%/}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$target/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && pkgs+=("$pkg")
done
rm -rf "$target/classes/META-INF/MANIFEST.MF" "$target/classes/module-info.class" "$target/classes/META-INF/versions"

rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  $( [ -d "$basedir/src/main/assets" ] && echo -A "$basedir/src/main/assets" ) \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

# One full R (the app's) holds every id. Each library package gets a tiny R whose
# nested classes extend the app's, so androidx.appcompat.R.attr.x etc. resolve to the
# same ids (aapt --extra-packages would instead copy the full 2 MB R 50 times).
app_r="$target/generated-sources/r/${app_pkg//.//}/R.java"
sed -i 's/public static final class /public static class /' "$app_r"
kinds=$(grep -o 'public static class [a-z_]*' "$app_r" | awk '{print $4}')
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  out="$target/generated-sources/r/${pkg//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  { echo "package $pkg;"
    echo "public final class R {"
    echo "    private R() {}"
    for k in $kinds; do echo "    public static final class $k extends $app_pkg.R.$k {}"; done
    echo "}"; } > "$out"
done
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R for $app_pkg + $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library packages"
