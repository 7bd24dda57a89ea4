package com.alvetro.niuwa.logic.network.http.entity;

public class InteractWidget {
}
