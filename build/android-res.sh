#!/bin/bash
# Android step of the plain-Maven build. Run by exec-maven-plugin (generate-sources) from the project
# directory, after maven-dependency-plugin copied the Android libraries (AARs, jars) to target/android/aar.
#   $1 = the android-all jar (only read for the real ids of API 31+ framework resources)
# Produces:
#   target/classes                      classes of every library (AAR classes.jar + libs/*.jar, jars)
#   target/android/resources.ap_        app + library resources compiled by aapt v1 (Robolectric reads it)
#   target/generated-sources/android-r  R classes of the library packages, ids taken from the app's table
#   target/test-classes/com/android/tools/test_config.properties   tells Robolectric where the above are
# The app's own R class is not generated: it is the committed src/main/java/.../R.java, whose ids
# src/main/res/values/public.xml pins.
set -euo pipefail
ANDROID_ALL=$1
T=target/android
R_OUT=target/generated-sources/android-r
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "android-res.sh: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf $T/x $T/res $T/fwx $R_OUT
mkdir -p $T/x $T/fwx/res/values $R_OUT target/classes target/test-classes/com/android/tools

# 1. Library classes go straight into target/classes: it is on every class path Maven builds
#    (javac, kotlinc, surefire), so the AARs need no system-scoped dependencies.
for jar in $T/aar/*.jar; do unzip -qo "$jar" -d target/classes; done
for aar in $T/aar/*.aar; do
  d=$T/x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
done

# 2. Rewrite the aapt2-only constructs aapt v1 rejects (in copies: the AARs' res and the app's res).
cp -r src/main/res $T/res
RES=($T/res $T/x/*/res)
find "${RES[@]}" -name '*.xml' -print0 | xargs -0 perl -i -pe '
  s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;        # <id name="x"/>
  s/<attr (?:format="[^"]*" )?name="(android:[^"]*)"(?: format="[^"]*")?/<attr name="$1"/g;  # android: attr + format
  s/"\@id\//"\@+id\//g unless $ARGV =~ m{/values[^/]*/};            # forward @id/ references in layouts'

# 3. aapt v1 only has Debian's API 29 framework-res: add a tiny 'android' package holding the API 31+
#    framework resources the libraries use (android:lStar, @android:color/system_*) at their real ids.
{ echo '<resources>'
  javap -constants -cp "$ANDROID_ALL" 'android.R$attr' 'android.R$color' | perl -ne '
    $t = $1 if /class android\.R\$(\w+)/;
    next unless /int (\w+) = (\d+);/; my ($n, $id) = ($1, $2);
    if ($t eq "attr" && $n eq "lStar") { print qq(<attr name="$n" format="float"/>) }
    elsif ($t eq "color" && $n =~ /^system_/) { print qq(<color name="$n">#00000000</color>) }
    else { next }
    printf qq(<public type="%s" name="%s" id="0x%08x"/>\n), $t, $n, $id;'
  echo '</resources>'; } > $T/fwx/res/values/values.xml
echo '<manifest package="android"/>' > $T/fwx/AndroidManifest.xml
aapt package -f -x -M $T/fwx/AndroidManifest.xml -S $T/fwx/res -F $T/fwx.apk

# 4. Compile: app res first (wins), then every library's res as overlays. aapt v1 writes R.txt only
#    together with -J; the R.java that -J writes (manifest package) stays in target/android, which is
#    no source root, so it never meets the committed R. Keep PNG crunching on: with --no-crunch aapt v1
#    leaves 9-patches uncompiled.
S=(-S $T/res); for d in $T/x/*/res; do [ -n "$(ls -A "$d")" ] && S+=(-S "$d"); done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I $FW -I $T/fwx.apk -F $T/resources.ap_ -J $T --output-text-symbols $T > $T/aapt.log 2>&1 \
  || { grep -v 'ResourceType W' $T/aapt.log; exit 1; }

# 5. R classes for the library packages: each AAR's own R.txt symbols, valued from the app's R.txt
#    (aapt's --extra-packages would write every resource into every package: ~2 MB of source each).
for d in $T/x/*/; do
  [ -s "$d/R.txt" ] && echo "$(perl -ne 'print $1 and exit if /package="([^"]+)"/' "$d/AndroidManifest.xml") $d/R.txt"
done | perl -e '
  open A, "'$T'/R.txt" or die; while (<A>) { /^(\S+) (\S+) (\S+) (.*)$/ and $v{"$2 $3"} = [$1, $4] }
  while (<STDIN>) { my ($p, $f) = split; open F, $f; while (<F>) { /^\S+ (\S+) (\S+)/ and $v{"$1 $2"} and $s{$p}{$1}{$2} = 1 } }
  for $p (keys %s) {
    ($dir = "'$R_OUT'/$p") =~ s/\./\//g; system("mkdir", "-p", $dir);
    open O, ">$dir/R.java"; print O "package $p;\npublic final class R {\n";
    for $t (sort keys %{$s{$p}}) {
      print O "  public static final class $t {\n";
      print O "    public static final $v{\"$t $_\"}[0] $_ = $v{\"$t $_\"}[1];\n" for sort keys %{$s{$p}{$t}};
      print O "  }\n";
    }
    print O "}\n";
  }'

# 6. Robolectric's build-system API: the manifest and the compiled resources.
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$PWD/$T/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
echo "android-res.sh: $(ls $T/aar | wc -l) libraries, $(find $R_OUT -name R.java | wc -l) library R classes, $T/resources.ap_"
