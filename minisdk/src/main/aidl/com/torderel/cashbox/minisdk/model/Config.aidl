package com.torderel.cashbox.minisdk.model;

parcelable Config;
