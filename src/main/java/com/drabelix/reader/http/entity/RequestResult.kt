/*
 * Sealed request outcome, so a when over its subclasses needs no else branch.
 */
package com.drabelix.reader.http.entity

sealed class RequestResult<out T>
