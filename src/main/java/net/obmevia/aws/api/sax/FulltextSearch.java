package net.obmevia.aws.api.sax;

/**
 * SAX handler for the full-text search reply; it has the shape of the SQL query reply (status, total,
 * entries) and fills a FulltextQueryResponse.
 */
public class FulltextSearch extends SqlQuery {
}
