package com.torderel.cashbox.sdk.service;

parcelable SignBitmap;
