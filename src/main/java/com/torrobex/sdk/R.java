package com.torrobex.sdk;

public final class R {
}
