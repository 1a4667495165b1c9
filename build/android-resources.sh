#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the Android libraries (AARs), puts their classes
# where javac and the tests find them, and makes R and the resources .ap_ with Debian's aapt.
# usage: android-resources.sh TARGET_DIR CLASSPATH (the AARs on it are used)
set -euo pipefail
target=$1
IFS=: read -r -a entries <<< "$2"
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar; filtered=$target/aar-res; rdir=$target/generated-sources/r
mkdir -p "$aars" "$filtered" "$rdir" "$target/classes" "$base/src/main/assets"
resargs=(); packages=()
for aar in "${entries[@]}"; do
  [[ $aar == *.aar ]] || continue
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]; }
  fi
  if [ -d "$dir/res" ]; then
    # Debian's aapt knows framework API 29: drop API 31+ folders and attributes, old-style ids
    if [ ! -d "$filtered/$name" ]; then
      mkdir -p "$filtered/$name"
      # @macro/x references take the macro's value
      macros=$target/aar/$name.macros.sed
      { grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$dir/res" || true; } |
        sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1([^a-z0-9_])|\2\\1|g#' > "$macros"
      (cd "$dir/res" && find . -type f) | { grep -vE '^\./[^/]*-v(3[1-9])[-/]' || true; } | while read -r f; do
        mkdir -p "$filtered/$name/$(dirname "$f")"
        if [[ $f == *.xml ]]; then
          idref='s#^##'; [[ $f == ./layout* ]] && idref='s#="@id/#="@+id/#g'
          sed -E -f "$macros" -e "$idref" -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#(<dimen name="[^"]*">)[0-9.]+%<#\116dp<#g' -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                 -e 's#<macro [^>]*>[^<]*</macro>##g' -e 's#<attr name="android:lStar"/>##g' \
                 -e 's#\s(android|app):lStar="[^"]*"##g' \
                 -e 's#@android:color/system_[a-z0-9_]*#\#ff808080#g' "$dir/res/$f" > "$filtered/$name/$f"
        else
          cp "$dir/res/$f" "$filtered/$name/$f"
        fi
      done
    fi
    resargs+=(-S "$filtered/$name")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/resources.ap_" --extra-packages "$extra"
# androidx reads R.styleable.*_android_lStar, an attribute aapt's API 29 does not know: give that name the index of
# the library's own lStar attribute in the same styleable
find "$rdir" -name R.java -exec sed -i -E 's#^(\s*public static final int )(\w+)_lStar = ([0-9]+);#&\n\1\2_android_lStar = \3;#' {} +
