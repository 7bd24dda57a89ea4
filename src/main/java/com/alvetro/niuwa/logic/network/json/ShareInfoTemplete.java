package com.alvetro.niuwa.logic.network.json;

public class ShareInfoTemplete {
}
