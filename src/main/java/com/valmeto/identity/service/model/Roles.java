package com.valmeto.identity.service.model;

public class Roles extends Objects<Role> {
}
