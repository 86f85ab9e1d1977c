package com.torderel.cashbox.minisdk.model;

parcelable ParcelableMap;
