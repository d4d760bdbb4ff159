/*
 * Holds one page of joke search results, together with the page numbers and limit that the search
 * call returns.
 */
package uk.talvaro.dadjokes.api

import uk.talvaro.dadjokes.realm.models.Joke

data class SearchResult(val currentPage: Int,
                        val nextPage: Int,
                        val limit: Int,
                        val previousPage: Int,
                        val results: List<Joke>)
