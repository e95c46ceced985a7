#!/bin/bash
# Builds R.java and the resource package (.ap_) that Robolectric loads, from src/main/res and the
# res/ of the support AARs. Argument: Maven's target folder.
set -e
T="$1"
A="$T/aar"
mkdir -p "$T/generated-sources/aapt" "$T/empty-sourcepath"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-S src/main/res \
	-S "$A/com.android.support.appcompat-v7/res" -S "$A/com.android.support.recyclerview-v7/res" \
	-S "$A/com.android.support.coordinatorlayout/res" \
	-S "$A/com.android.support.support-media-compat/res" -S "$A/com.android.support.support-compat/res" \
	-S "$A/de.hdodenhof.circleimageview/res" -S "$A/com.makeramen.roundedimageview/res" \
	-A src/main/assets \
	--extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.mediacompat:android.support.compat:de.hdodenhof.circleimageview:com.makeramen.roundedimageview \
	-J "$T/generated-sources/aapt" -F "$T/resources.ap_"
