#!/usr/bin/env bash
# Build step (run by Maven's antrun in generate-sources): unpacks the AARs that Maven copied,
# runs Debian's aapt over the app's and the libraries' resources, and writes the R classes
# and the resource apk that Robolectric reads (see src/test/resources/com/android/tools).
set -euo pipefail
target=$1
out=$target/android
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

# Unpacks each AAR of $1 once, and its classes into $2.
unpack() {
  for aar in "$out/$1"/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    [ -d "$dir" ] && continue
    mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$dir/res" ]; then   # aapt 1 reads AGP-era resources once these are mended
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
}
unpack main-aars "$target/classes"
unpack test-aars "$target/test-classes"

libres=()
for dir in "$out"/aar/*/; do
  case "$(basename "$dir")" in *robolectric*|androidx.test*) continue;; esac
  [ -d "$dir/res" ] && libres+=(-S "$dir/res")
done
rm -rf "$out/r" && mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${libres[@]}" -A "$base/src/main/assets" -J "$out/r" \
  --extra-packages com.ixnevia.tiksave --output-text-symbols "$out" -F "$out/resources.ap_"

# Each library's R, with the app's final ids for the symbols its own R.txt names.
for dir in "$out"/aar/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || continue
  file=$out/r/${pkg//.//}/R.java
  [ -f "$file" ] && continue
  mkdir -p "$(dirname "$file")"
  awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; line = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line); app[key] = line; kind[key] = $1; next }
    ($2 " " $3) in app { key = $2 " " $3; body[$2] = body[$2] "    public static " kind[key] " " $3 " = " app[key] ";\n" }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' "$out/R.txt" "$dir/R.txt" > "$file"
done

# Kotlin's sources: src/main/java less the file that is kept out of the build (README).
rm -rf "$out/src" && cp -rs "$base/src/main/java" "$out/src"
rm "$out/src/com/ixnevia/ad/DelayedAdLoad.kt"
