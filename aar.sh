#!/bin/sh
# Build step (called by the pom with the AAR files): puts each AAR's classes into target/classes
# and compiles the app's res with the AARs' res through aapt into target/r (R) and target/app.ap_.
set -e
mkdir -p target/aar target/r target/classes
res= packages=
for aar in "$@"; do
    dir=target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "../../$dir/classes.jar")
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/r -F target/app.ap_
