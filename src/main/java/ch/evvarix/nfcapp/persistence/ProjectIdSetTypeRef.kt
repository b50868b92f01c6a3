/*
 * Jackson type token that reads project ids into an insertion-ordered LinkedHashSet.
 */
package ch.evvarix.nfcapp.persistence

import com.fasterxml.jackson.core.type.TypeReference

class ProjectIdSetTypeRef : TypeReference<LinkedHashSet<String>>()
