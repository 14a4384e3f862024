# Run by Maven: Capacitor from npm, the AARs' classes, the resource apk and R from aapt.
set -e
[ -d node_modules ] || npm install
C=node_modules/@capacitor/android/capacitor/src/main
S="-S src/main/res -S $C/res"
P=com.getcapacitor.android
rm -rf target/gen && mkdir -p target/classes
cp -r $C/java target/gen
for a in target/dependency/*.aar; do
  d=${a%.aar}
  mkdir -p $d && (cd $d && jar xf ../$(basename $a) && cd ../../classes && jar xf ../../$d/classes.jar)
  [ ! -d $d/res ] || S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/; s/"android:lStar"/"android_lStar" format="float"/' target/dependency/*/res/values/values.xml
aapt package -f -m --auto-add-overlay --extra-packages $P -M src/main/AndroidManifest.xml $S -A src/main/assets -A $C/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.apk
rm target/gen/de/ralrono/app/R.java
