/*
 * Splits text into sentences off the main thread and delivers them on the main thread. Each
 * paragraph is parsed in its own coroutine and its list stored at the paragraph's index, so the
 * flattened output keeps paragraph order. Parsing keeps a stack of open quote or bracket
 * characters and ends a sentence at terminal punctuation only once that stack is empty.
 */
package com.drabelix.reader.util

import com.drabelix.base.utils.thread.ThreadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SentenceUtils {

    /**
     * Maps each opening character to its closing one. The straight double quote maps to itself, so
     * it closes when already on top of the stack and opens otherwise.
     */
    private val symbolPairMap = hashMapOf(
        '“' to '”',
        '《' to '》',
        '‘' to '’',
        '(' to ')',
        '"' to '"'
    )

    private val symbolEnd = listOf('。', '！', '？', '.', '!', '?')

    /**
     * The callback runs later, not before this returns. Empty paragraphs are dropped.
     */
    fun getSentencesByPage(lines: List<String>, sentencesCallback: (sentences: List<String>) -> Unit) {
        val sentences = arrayOfNulls<List<String>>(lines.size)
        ThreadUtils.ioScope.launch {
            lines.mapIndexed { index, paragraph ->
                async {
                    sentences[index] = getSentencesByParagraph(paragraph)
                }
            }.awaitAll()
            withContext(Dispatchers.Main) {
                sentencesCallback.invoke(sentences.filter { !it.isNullOrEmpty() }.flatMap { it!! })
            }
        }
    }

    /**
     * Same as the list overload, with paragraphs taken from the text's line breaks.
     */
    fun getSentencesByPage(text: String, sentencesCallback: (sentences: List<String>) -> Unit) {
        val sentences = arrayOfNulls<List<String>>(text.lines().size)
        ThreadUtils.ioScope.launch {
            text.lines().mapIndexed { index, paragraph ->
                async {
                    sentences[index] = getSentencesByParagraph(paragraph)
                }
            }.awaitAll()
            withContext(Dispatchers.Main) {
                sentencesCallback.invoke(sentences.filter { !it.isNullOrEmpty() }.flatMap { it!! })
            }
        }
    }

    /**
     * get sentences by paragraph
     */
    private fun getSentencesByParagraph(text: String): List<String> {
        val result = ArrayList<String>()
        var sentence = ""
        var sentenceFlag = false
        val symbolStack = ArrayList<Char>()

        // The bracket stack is deliberately left as is.
        fun breakSentence() {
            result.add(sentence.trim())
            sentence = ""
            sentenceFlag = false
        }

        text.forEach { charItem ->
            sentence += charItem
            if (symbolEnd.contains(charItem)) {
                sentenceFlag = true
            } else if (symbolPairMap.keys.contains(charItem) &&
                (symbolStack.isEmpty() || symbolPairMap[symbolStack.last()] != charItem)
            ) {
                symbolStack.add(charItem)
                // A freshly pushed opener skips the end checks.
                return@forEach
            }
            if (symbolStack.isEmpty()) {
                if (sentenceFlag) {
                    breakSentence()
                }
            } else {
                // For 他说“好。”, 。 sets the flag while “ is open, so there is no break; ” then pops
                // the stack and the sentence ends there.
                symbolPairMap[symbolStack.last()]?.apply {
                    if (this == charItem) {
                        symbolStack.removeLast()
                    }
                }
                if (symbolStack.isEmpty() && sentenceFlag) {
                    breakSentence()
                }
            }
        }
        // Flushes trailing text that lacks terminal punctuation or whose brackets never closed.
        if (sentence.isNotBlank()) {
            breakSentence()
        }
        return result
    }
}
