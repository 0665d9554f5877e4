/*
 * Fixes the set of built-in privileges, each carrying an opaque id string, a dotted permission
 * name and a readable description. Most constants are grouped by object kind (org, user, group,
 * role, privilege, client, agent, audit log, sub-org) with create, delete, update and view
 * actions. Single-purpose ones such as migration, token exchange and several manage tasks follow
 * them. The enum offers no lookup by id or name, so callers reach the values through the three
 * getters or by iterating values(). Editing a literal changes the value every getter returns for
 * that constant.
 */
package com.valmeto.identity.common;

public enum IDSPrivileges
{
	/**
	 * Each constant passes id, then name, then description, and the constructor assigns them by
	 * position, so swapping two arguments silently swaps the fields.
	 */
	IMPERSONATE ("iutb7D7JEc6jqSDQGV5VsE" , "impersonate.user" , "impersonate a user"),
	CREATE_ORG("2Z5uWhvMd1gjUE71o9WOgS" , "create.org" , "create an organization"),
	DELETE_ORG ("5qWLcb6OxtGbxMVYeg306d" , "delete.org" , "delete an organization"),
	UPDATE_ORG ("jOEjvFZ2Ug7dGBkpEmfTye" , "update.org" , "update an organization"),
	VIEW_ORG ("34LaFNku1jDezumrYNJs41" , "view.org" , "view an organization"),
	CREATE_USER ("fDEYXDDIkw9dyfRdSZl0ii" , "create.user" , "create a user"),
	DELETE_USER ("5YtRSuVHlgek1cemB5jgEf" , "delete.user" , "delete a user"),
	UPDATE_USER ("8HEwRchbrfAgtovoxRrQUx" , "update.user" , "update a user"),
	VIEW_USER ("kT4E1fRGMg9iK9lBBeQYsl" , "view.user" , "view a user"),
	/**
	 * Group privileges use the user.group prefix in their names, e.g. create.user.group rather
	 * than create.group.
	 */
	CREATE_GROUP ("aEs0ec4bjwDinKX1B2ZlAz" , "create.user.group" , "add a group"),
	DELETE_GROUP ("2VArzFOJwcdigOnlEQAokj" , "delete.user.group" , "delete a group"),
	UPDATE_GROUP ("32Zjpmp4RkljyJ3Z8GpAec" , "update.user.group" , "update a group"),
	VIEW_GROUP ("2IXrEAhvHsAh63Wqp6UNCY" , "view.user.group" , "view.user.group"),
	CREATE_ROLE ("iGLlMWnp7k8fpa44LRDBeL" , "create.role" , "add a role"),
	DELETE_ROLE ("6My3VNPb0MhbYEDzsTJTSQ" , "delete.role" , "delete a role"),
	UPDATE_ROLE ("5ldLfQd5i7ZisjpAJoQGm3" , "update.role" , "update a role"),
	VIEW_ROLE ("5fPga7E6AHEbELqtSHUAMA" , "view.role" , "view a role"),
	CREATE_PRIVILEGE ("9YE8vy0IDeBeN0Daeigg2q" , "create.privilege" ,"create a privilege"),
	DELETE_PRIVILEGE ("0kapmpMgzmulhdxqJt7v6X" , "delete.privilege" ,"delete a privilege"),
	UPDATE_PRIVILEGE ("6vnK3XMcVAKhx9Ti6kLrsU" , "update.privilege" ,"update a privilege"),
	VIEW_PRIVILEGE ("cqAQvP7aUm6hX4E2FFKo6H" , "view.privilege" ,"view a privilege"),
	CREATE_CLIENT ("4dNjuVhGiqgdrdtm4IUWO8" , "create.client" , "create a client"),
	DELETE_CLIENT ("ih2N9jkJeAPhi0uZx711SA" , "delete.client" , "delete a client"),
	UPDATE_CLIENT ("adMamBzF2nIfdPizm3H7e4" , "update.client" , "update a client"),
	VIEW_CLIENT("2AL9fFah8ZFiWnW0lub0a9" , "view.client" , "view a client"),
	CREATE_AGENT("3Z5uWhvMd1gjUE71o9WOgS" , "create.agent" , "create an agent"),
	DELETE_AGENT ("6qWLcb6OxtGbxMVYeg306d" , "delete.agent" , "delete an agent"),
	UPDATE_AGENT ("kOEjvFZ2Ug7dGBkpEmfTye" , "update.agent" , "update an agent"),
	VIEW_AGENT ("44LaFNku1jDezumrYNJs41" , "view.agent" , "view an agent"),
	VIEW_AUDIT_LOG ("11ertBcF3aUkT7vqmn23a3" , "view.auditLog" , "view audit log"),
	DELETE_AUDIT_LOG ("4TOQCTGzeUDdR0wo8MnBUN" , "delete.auditLog" , "delete audit log"),
	/**
	 * The view privilege for sub-orgs has a plural name, view.sub.orgs, unlike the singular
	 * create, delete and update names.
	 */
	VIEW_SUBORGS("3pNmMbFjmGpiOtsjnudAyj" , "view.sub.orgs" , "view suborgs"),
	CREATE_SUBORG("4TcVJ3snHQRi1GdRvRVDs7" , "create.sub.org" , "create suborg"),
	DELETE_SUBORG("6YctvuaKpfbiOP9hWd7Zo9" , "delete.sub.org" , "delete suborg"),
	UPDATE_SUBORG("aKPdr3yMY8SbLS3Yz0WEeY" , "update.sub.org" , "update suborg"),
	LINK_SUBORG("8Jbo4ww7KkogfCBTByNRgq" , "link.sub.org" , "link suborg"),
	UNLINK_SUBORG("j9JRu24F1KAkD80CXOF0cf" , "unlink.sub.org" , "unlink suborg"),
	MIGRATE_ORG("f2ymP4mn99KTX95wEAaWrQ" , "migrate.org" , "org migration"),
	TOKEN_EXCHANGE("6ucqh3JHT0Fjj3FLelRIqP" , "token.exchange" , "exchange a JWT token for a new token."),
	MANAGE_PRIV_CATEGORY("9qm1xE6r8wujo3gouN56i2", "manage.priv.category", "Manage system predefined privilege categories"),
	MANAGE_DB_MESSAGE("3xpD58cTyqDbYxsPmrdEUc", "manage.db.message", "Manage resource file uploaded to IDS"),
	MANAGE_ROLLING_UPGRADE("4beEK7ed7y7bn5xFjFeRAo", "manage.rolling.upgrade", "Manage IDS rolling upgrade"),
	MANAGE_ACCESS_CODE("8pcNa3cLLgvbNcFaNTuyUp", "manage.access.code", "Manage access code");

	/**
	 * These fields are set once in the constructor and never reassigned, though not declared
	 * final.
	 */
	private String id;
	/**
	 * This is distinct from Enum.name(): getName returns this dotted string, e.g.
	 * impersonate.user, while name() still returns IMPERSONATE.
	 */
	private String name;
	private String description;
	IDSPrivileges(String id, String name , String description)
	{
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDescription()
	{
		return description;
	}
}
