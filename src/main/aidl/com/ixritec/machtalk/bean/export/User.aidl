package com.ixritec.machtalk.bean.export;

parcelable User;
