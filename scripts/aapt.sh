#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, links src/main/res with their resources (Debian's aapt), puts the AARs' classes
# on the class path (target/classes) and writes the test config Robolectric reads.
# Usage: aapt.sh <framework-res.apk>; run by Maven from the project folder.
set -euo pipefail
framework=$1
target=target
aars=$target/aars
res=(-S src/main/res)
packages=()
for aar in $(find "$aars" -name '*.aar' | sort); do
	dir=${aar%.aar}
	[ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
	manifest=$dir/AndroidManifest.xml
	if [ -f "$dir/classes.jar" ]; then
		unzip -qo "$dir/classes.jar" -d "$target/classes"
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
	fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
	-I "$framework" --extra-packages "$extra" \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=loka.newthoughts.familytree1
PROPS
