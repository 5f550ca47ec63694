#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the AARs that Maven copied into target/aar/{main,test},
# puts their classes on the class paths and runs aapt over the app's and the AARs' resources.
# Args: <project dir> <target dir> <framework-res.apk>
set -e
cd "$1"; T=$2; A=$T/aar
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=''; pkgs=''
for kind in main test; do
  for f in $A/$kind/*.aar; do
    [ -e "$f" ] || continue
    [ $kind = test ] && [ -e $A/main/$(basename $f) ] && continue  # the test scope lists the main AARs too
    d=$A/x/$(basename $f .aar); mkdir -p $d; unzip -qo $f -d $d
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    for j in $d/classes.jar $d/libs/*.jar; do [ -e $j ] && unzip -qo $j -d $out -x 'META-INF/*' 2>/dev/null || [ $? = 1 ]; done
    if [ $kind = main ] && [ -d $d/res ]; then
      res="$res -S $d/res"
      [ -s $d/R.txt ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I "$3" -J $T/generated-sources/r --extra-packages ${pkgs#:} -F $T/resources.ap_
