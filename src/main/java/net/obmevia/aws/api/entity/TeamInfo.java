package net.obmevia.aws.api.entity;

/**
 * Team of the account in an account-info reply; the app reads none of it.
 */
public class TeamInfo {
}
