/*
 * Reads a dictionary (.mdx) or resource (.mdd) file through a RandomAccessFile and returns the
 * bytes or text stored for a numbered entry. initMDict parses the sections in file order: header
 * tags, key layout, key-block index, meaning layout and meaning-block index. Each step reads from
 * the file pointer left by the previous one and adds its size to keyBlockOffset, which yields
 * wordBlockOffset and meanBlockOffset. lookUp binary-searches the key-block index, decompresses
 * one key block and binary-searches its keys to get a global entry number.
 * parseMeanContentByteArrayByPosition maps that number back to a key block, takes the entry's
 * offset into the concatenated decompressed meaning data, finds and decompresses the meaning block
 * holding it, and cuts out the record, all through the one shared file handle and its seek
 * position.
 */
package com.drabelix.libdictionary

import android.util.Base64
import timber.log.Timber
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.DataFormatException
import java.util.zip.Inflater
import kotlin.math.max
import org.anarres.lzo.LzoDecompressor1x
import org.anarres.lzo.lzo_uintp

/**
 * 加载mdx文件，解析其中的html词条
 * 使用：
 *       val mDict by lazy {
 *          val dir = applicationContext.getExternalFilesDir(null)!!.absolutePath
 *          MDict().apply { initMDict(File("$dir/牛津高阶英汉双解词典.mdx")) }
 *       }
 *          mDict.lookUp("love")         //查找单词所在的行
 *          mDict.parseMeanContentByteArrayByPosition(11111)       //查看第11111行释义编码
 *          mDict.parseMeanStringByPosition(11111)
 *
 */
 class MDict {
    /**
     * 指定要解析的词典文件
     */
    private lateinit var mDictFile: RandomAccessFile

    /**
     * mdx文件中释义的的字符编码
     */
    lateinit var charset: Charset

    /**
     * 辅助分离字符用的pattern
     */
    private val headerRegex = Pattern.compile("(\\w+)=\"(.*?)\"", Pattern.DOTALL)

    /**
     * 是否加密词典?
     * 0(无加密) 1(1加密)
     */
    private var encrypt = 0

    /** A resource file (.mdd) rather than a dictionary (.mdx). */
    private var isMdd = false

    /**
     * 字典名
     */
    var title: String? = null

    /**
     * 解析过程中累计的文件偏移量
     */
    private var keyBlockOffset = 0

    /**
     * 词条偏移量开始处
     */
    private var wordBlockOffset = 0

    /**
     * 释义偏移量开始处
     */
    private var meanBlockOffset = 0

    /**
     * 最大压缩大小
     */
    private var maxMeanBlockCompressedSize = 0L

    /**
     * 最大解压大小
     */
    private var maxMeanBlockDecompressedSize = 0L

    /**
     * infoMeanBlockList中偏移累加
     */
    private var meanCompressedAccumulator = 0L
    /**
     * Sum of decompressed sizes of the meaning blocks already indexed; each InfoMeanBlock stores
     * it as decompressedSizeAccumulator, and the Long reduce matches key offsets against it.
     */
    private var meanDecompressedAccumulator = 0L

    private var maxWordBlockDecompressedSize = 0L

    /**
     * Sum of compressed sizes of earlier key blocks, stored per block so that a key block is read
     * at wordBlockOffset plus that sum.
     */
    private var compressedSizeAccumulator = 0L

    /**
     * Running entry count; each InfoWordBlock keeps the count before it, which turns an in-block
     * index into a global entry number and back.
     */
    private var wordEntriesAccumulator = 0L

    /**
     * 关键字信息中的读取位置
     */
    private var bytePointer = 0
    /**
     * Holds the key="value" pairs from the header; a repeated key keeps the last value.
     */
    private val headerTag = mutableMapOf<String, String>()

    /**
     * 字符集
     */
    private var encoding = "UTF-16LE"
    /**
     * 分隔符宽度: UTF-16编码为2, 其余为1
     */
    private var delimiterWidth = 1
    /**
     * Offset and key bytes of entries decoded by parseWordContentByBlockId, read back only by the
     * debug logging loop there.
     */
    private val wordByteArrayList = mutableListOf<Pair<Long, ByteArray>>()

    /**
     * 存样式表
     */
    private val stylesheet = mutableMapOf<String, Array<String>>()
    /**
     * Parsed from GeneratedByEngineVersion; below 2.0 it selects 4-byte numbers, 1-byte word
     * lengths and the smaller layouts.
     */
    var version = 2.0f

    /**
     * 4或8
     */
    private var numberWidth = 8

    /**
     * Counts and byte sizes read by parseWordLayout; wordInfoByteSize and wordContentByteSize move
     * keyBlockOffset past the key-block index and past the key blocks.
     */
    private var wordBlockCount = 0
    var wordCount = 0
    private var wordInfoByteSize = 0
    private var wordInfoUnpackSize = 0
    private var wordContentByteSize = 0
    /**
     * One record per key block in file order, filled by parseWordInfo; lookUp and the position
     * lookups index it by block id.
     */
    val infoWordBlockList = mutableListOf<InfoWordBlock>()
    private var wordLayoutByteSize = 0


    /**
     * Read by parseMeanLayout; meanInfoByteSize sizes the meaning-block index, and
     * meanLayoutByteSize is 32 for version 2.0 or later, otherwise 16.
     */
    private var meanBlockCount = 0
    private var meanCount = 0
    private var meanInfoByteSize = 0
    private var meanContentByteSize = 0
    private var meanLayoutByteSize = 32
    /**
     * One InfoMeanBlock per meaning block in file order, searched by the Long reduce.
     */
    private val infoMeanBlockList = mutableListOf<InfoMeanBlock>()


    /**
     * 加载词典文件
     */
    fun initMDict(file: File) {
        // Re-initialising closes the previous handle first. The parse steps below must run in this
        // order, because each one reads from the file pointer the previous step left and updates
        // keyBlockOffset.
        if (::mDictFile.isInitialized) mDictFile.close()
        mDictFile = RandomAccessFile(file, "r")
        try {
        // The .mdd check must come before parseEncoding, and it later decides whether records are
        // trimmed with mean_end_buf.
        isMdd = file.extension.equals("mdd", true)

        /**
         * 解析mdx文件头信息
         */
        parseHeaderTags()
        parseTitle()
        parseEncoding()
        // Set after parseEncoding and before parseWordInfo, which uses it to skip key terminators:
        // two zero bytes for UTF-16, one otherwise.
        delimiterWidth = if (encoding.startsWith("UTF-16")) 2 else 1
        parseEncrypt()
        parseStyleSheet()
        parseVersion()
        parseWordLayout()
        parseWordInfo()
        parseMeanLayout()
        parseMeanInfo()
        } catch (e: Exception) {
            // A failed parse closes the file and rethrows; fields set by earlier steps keep their
            // values.
            mDictFile.close()
            throw e
        }
    }

     fun closeMDict() {
        // Throws if initMDict never ran, since mDictFile is lateinit.
        mDictFile.close()
    }

    /**
     * 读取文件头,解析出其中的标签(标题 编码 样式表 版本等)
     */
    private fun parseHeaderTags() {
        // The file starts with a 4-byte big-endian header length, big-endian being ByteBuffer's
        // default order.
        val bs_4 = ByteArray(header_num_bytes_size)
        mDictFile.read(bs_4)
        printLog("已读取文件头大小信息===========================================")
        val header_bytes_size = ByteBuffer.wrap(bs_4).int
        printLog("头文件尺寸为:$header_bytes_size")

        // Example: a 1000-byte header gives 4 + 1000 + 4 = 1008, the offset of the key layout.
        keyBlockOffset = header_num_bytes_size + header_bytes_size + adler_32_size

        // checkedSize rejects a length that is negative or longer than the bytes left in the file.
        val header_bytes = ByteArray(checkedSize(header_bytes_size.toLong(), mDictFile.length() - mDictFile.filePointer))
        mDictFile.read(header_bytes)
        printLog("已读取文件头信息===========================================")
        // Skips the 4 bytes counted by adler_32_size, so the pointer lands on the key layout that
        // parseWordLayout reads.
        mDictFile.skipBytes(adler_32_size)
        val headerBytesDecode = String(header_bytes,Charset.forName(header_charset_name))
        printLog("头文件数据为:$headerBytesDecode")

        // DOTALL lets a value span lines, as the StyleSheet value does; the lazy .*? ends each
        // value at the next quote.
        val matcher = headerRegex.matcher(headerBytesDecode)
        while (matcher.find()) {
            val key = matcher.group(1) ?: ""
            val value = matcher.group(2) ?: ""
            headerTag[key] = value
        }
    }


     private fun parseTitle() {
        title = headerTag["Title"]
    }

     private fun parseEncoding() {
        // A missing Encoding tag keeps the default UTF-16LE for both kinds of file.
        headerTag["Encoding"]?.toUpperCase(Locale.ROOT)?.let {
            // An .mdd keeps UTF-16LE for an empty value; an .mdx takes UTF-8 below.
            if (it.isNotEmpty() || !isMdd) encoding = it
        }
        printLog("解析出的编码格式为:$encoding")
        // GBK and GB2312 are widened to GB18030, a bare UTF-16 becomes little-endian and an empty
        // name means UTF-8. An unknown name makes Charset.forName throw, which fails initMDict.
        encoding = when(encoding) {
            "GBK","GB2312" -> "GB18030"
            "UTF-16"->"UTF-16LE"
            "" -> "UTF-8"
            else -> encoding
        }
        printLog("转换后的编码格式为:$encoding")
        charset = Charset.forName(encoding)
    }

     private fun parseEncrypt() {
        // Examples: "No" gives 0, "2" gives 2, and a non-numeric value such as "Yes" gives 0.
        // parseWordInfo tests bit value 2 of the result.
        encrypt = headerTag["Encrypted"]?.let {
            when (it) {
                "0", "No" -> 0
                "1" -> 1
                else -> it.toIntOrNull() ?: 0
            }
        } ?: 0
    }

     private fun parseStyleSheet() {
        if (headerTag.containsKey("StyleSheet")) {
            // The value is read as triples of lines, a name and then two strings. Trailing empty
            // lines are dropped and an incomplete last triple is ignored. Example: "1\n<b>\n</b>"
            // stores "1" -> ["<b>", "</b>"].
            val lines = headerTag["StyleSheet"]?.split("\n")
                ?.dropLastWhile { it.isEmpty() }
                ?.toTypedArray()
                ?: emptyArray()
            var i = 0
            while (i <= lines.size - 3) {
                stylesheet[lines[i]] = arrayOf(lines[i + 1], lines[i + 2])
                i += 3
            }

        }
    }

     private fun parseVersion() {
        // A non-numeric version makes toFloat throw NumberFormatException, which aborts initMDict;
        // a missing tag means 2.0.
        version = (headerTag["GeneratedByEngineVersion"]?.toFloat() ?: 2.0f).also {
            printLog("字典版本:$it")
        }
        // numberWidth sets the size of counts and offsets in the layouts, the key index and the
        // key blocks.
        numberWidth = if (version < 2.0) 4 else 8
    }

    private fun readWordLayout(mdBuffer: ByteBuffer): Int {
        // Reads a big-endian field of numberWidth bytes; an 8-byte value is truncated to Int.
        return if (numberWidth==4) mdBuffer.int
        else mdBuffer.long.toInt()
    }
     private fun parseWordLayout() {
        // Below version 2.0 the layout is four 4-byte fields, 16 bytes. Otherwise it is five
        // 8-byte fields plus 4 more bytes, 44 bytes, and the last 4 bytes are read but not decoded
        // here.
        wordLayoutByteSize = if (version < 2.0f) numberWidth * 4 else (numberWidth * 5) + 4
        val layoutBytes = ByteArray(wordLayoutByteSize)
        mDictFile.read(layoutBytes)
        printLog("已读取文件词Layout信息===========================================")

        val mdBuffer = ByteBuffer.wrap(layoutBytes)
        wordBlockCount= readWordLayout(mdBuffer)
        wordCount= readWordLayout(mdBuffer)
        // Only version 2.0 and later store the decompressed size of the key index, so older files
        // set it to 0.
        wordInfoUnpackSize = if (version >= 2.0) readWordLayout(mdBuffer) else 0
        wordInfoByteSize = readWordLayout(mdBuffer)

         wordContentByteSize = readWordLayout(mdBuffer)

        printLog("layout部分数据为:$wordBlockCount-$wordCount-$wordInfoUnpackSize-$wordInfoByteSize-$wordContentByteSize")
    }

     private fun parseWordInfo() {
        // keyBlockOffset now points at the key-block index, for example 1008 + 44 = 1052.
        keyBlockOffset += wordLayoutByteSize

        printLog("关键字信息部分偏移量:$keyBlockOffset")

        var wordInfoBytes = ByteArray(checkedSize(wordInfoByteSize.toLong(), mDictFile.length() - mDictFile.filePointer))
        mDictFile.read(wordInfoBytes)
        printLog("已读取文件关键字信息===========================================")
        printLog("解析前关键字头部hashCode为:${wordInfoBytes.contentHashCode()}")

        if(version>=2.0f){
            // For version 2.0 or later the index goes through ByteUtils.mdxDecrypt when bit value
            // 2 of encrypt is set, then through ByteUtils.zLibDecompress with the argument 8. A
            // null result becomes an empty array.
            if (encrypt and 2 != 0) wordInfoBytes = ByteUtils.mdxDecrypt(wordInfoBytes)
            wordInfoBytes = ByteUtils.zLibDecompress(wordInfoBytes,8) ?: byteArrayOf()
        }
        printLog("解析后关键字头部hashCode为:${wordInfoBytes.contentHashCode()}")

        // Reset so that the running sums restart for this file.
        maxWordBlockDecompressedSize = 0
        compressedSizeAccumulator = 0
        wordEntriesAccumulator = 0
        bytePointer = 0

        // Each index record holds an entry count, the first word's length and text, the last
        // word's length and text, then the compressed and decompressed sizes. Version 2.0 and
        // later use 8-byte numbers, 2-byte lengths and a terminator after each word; older files
        // use 4-byte numbers, 1-byte lengths and no terminator.
        for (i in 0 until wordBlockCount) {
            val infoWordBlock = InfoWordBlock(
                wordEntriesCount = if (version < 2.0) ByteUtils.toInt(wordInfoBytes,bytePointer).also { bytePointer += 4 }.toLong()
                else ByteUtils.toLong(wordInfoBytes,bytePointer).also { bytePointer += 8 },
                wordEntriesAccumulator = wordEntriesAccumulator,
            )
            wordEntriesAccumulator += infoWordBlock.wordEntriesCount

            // Version 2.0 reads the length with ByteUtils.toChar and uses its char code.
            var firstWordLength = if (version < 2.0) wordInfoBytes[bytePointer].toInt().also { bytePointer += 1 }
            else ByteUtils.toChar(wordInfoBytes,bytePointer).also { bytePointer += 2 }.code

            // The text starts here. The pointer moves past the terminator and the text, and the
            // copy below still starts at this saved position.
            val firstWordBytePos = bytePointer
            if(this.needTest(i)) printLog("首词块内偏移量:$firstWordBytePos")
            // Lengths count characters, so UTF-16 doubles them. Example, UTF-8 version 2 with
            // first word apple: 8 count bytes + 2 length bytes + 1 terminator + 5 text bytes
            // advance the pointer by 16.
            if (encoding.startsWith("UTF-16")) {
                firstWordLength *= 2
                if(version >= 2.0f) bytePointer +=2
            }else if(version >= 2){
                bytePointer +=1
            }
            if(this.needTest(i)) printLog("首词块文本长度:$firstWordLength")

            infoWordBlock.firstWordByteArray = ByteArray(firstWordLength)

            System.arraycopy(wordInfoBytes,firstWordBytePos,infoWordBlock.firstWordByteArray,0,firstWordLength)
            bytePointer += firstWordLength

            val lastWordLength = if (version < 2.0) wordInfoBytes[bytePointer].toInt().also { bytePointer += 1 }
            else ByteUtils.toChar(wordInfoBytes,bytePointer).also { bytePointer += 2 }.code

            val lastWordBytePos = bytePointer
            if(this.needTest(i)) printLog("尾词块内偏移量:$lastWordBytePos")
            // For the last word, the terminator skip uses delimiterWidth and the byte length is
            // lastWordLength * delimiterWidth; below version 2.0 there is no terminator skip.
            if(version >= 2.0f) bytePointer += delimiterWidth
            val lastWordLen = lastWordLength*delimiterWidth
            infoWordBlock.lastWordByteArray = ByteArray(lastWordLen)
            System.arraycopy(wordInfoBytes,lastWordBytePos,infoWordBlock.lastWordByteArray,0,lastWordLen)
            bytePointer += lastWordLen
            if(this.needTest(i)){
                printLog("首词:${String(infoWordBlock.firstWordByteArray, charset)}")
                printLog("尾词:${String(infoWordBlock.lastWordByteArray, charset)}")
            }
            // Stored before this block's size is added, so block 0 starts at wordBlockOffset + 0.
            infoWordBlock.compressedSizeAccumulator = compressedSizeAccumulator

            if (version < 2.0) {
                infoWordBlock.compressedSize = ByteUtils.toInt(wordInfoBytes,bytePointer).also { bytePointer += 4 }.toLong()
                compressedSizeAccumulator += infoWordBlock.compressedSize
                infoWordBlock.decompressedSize = ByteUtils.toInt(wordInfoBytes,bytePointer).also { bytePointer += 4 }.toLong()
                maxWordBlockDecompressedSize = max(infoWordBlock.decompressedSize, maxWordBlockDecompressedSize)
            } else {
                // Version 2.0 sizes are 8 bytes each, and both of them feed
                // maxWordBlockDecompressedSize.
                infoWordBlock.compressedSize = ByteUtils.toLong(wordInfoBytes,bytePointer).also {
                    maxWordBlockDecompressedSize = max(it,maxWordBlockDecompressedSize)
                    compressedSizeAccumulator += it
                    bytePointer += 8
                }
                infoWordBlock.decompressedSize = ByteUtils.toLong(wordInfoBytes,bytePointer).also {
                    maxWordBlockDecompressedSize = max(it,maxWordBlockDecompressedSize)
                    bytePointer += 8
                }
            }

            infoWordBlockList.add(i, infoWordBlock)

        }
         // The key blocks begin right after the index, for example at 1052 + wordInfoByteSize.
         wordBlockOffset = keyBlockOffset + wordInfoByteSize
         keyBlockOffset = wordBlockOffset
         printLog("关键字块偏移量:$keyBlockOffset")
    }

     /**
      * Defaults are evaluated on each call: the index record for blockId and a fresh
      * ContentWordBlock.
      */
     fun parseWordContentByBlockId(blockId:Int, infoWordBlock:InfoWordBlock = infoWordBlockList[blockId], contentWordBlock:ContentWordBlock = ContentWordBlock()): ContentWordBlock {
        contentWordBlock.blockId = blockId
        contentWordBlock.firstWordByteArray = infoWordBlock.firstWordByteArray
        // Seeks the shared handle, so after this call the file pointer is no longer where parsing
        // left it.
        mDictFile.seek(wordBlockOffset + infoWordBlock.compressedSizeAccumulator)
        printLog("块内偏移量:${infoWordBlock.compressedSizeAccumulator}总偏移:${wordBlockOffset + infoWordBlock.compressedSizeAccumulator}")
        val content_compressed_block = ByteArray(checkedSize(infoWordBlock.compressedSize, mDictFile.length() - mDictFile.filePointer))
        printLog("压缩尺寸:${infoWordBlock.compressedSize.toInt()}")
        mDictFile.read(content_compressed_block)

        // Rejects a decompressed size that is negative or above Int.MAX_VALUE before allocating.
        val decompressedSize = checkedSize(infoWordBlock.decompressedSize, Int.MAX_VALUE.toLong())
        val content = ByteArray(decompressedSize)

        // The first four bytes of a block name its method (0 stored, 1 LZO, 2 zlib), and the
        // payload starts at byte 8. Any other marker leaves content all zero.
        when {
            content_compressed_block.isStartWith(no_compressed_buf) -> {
                printLog("词 - 无需解压")
                System.arraycopy(
                    content_compressed_block,
                    8,
                    content,
                    0,
                    decompressedSize
                )
            }

            content_compressed_block.isStartWith(lzo_compressed_buf) -> {
                printLog("词 - lzo解压")
                LzoDecompressor1x().decompress(
                    content_compressed_block,
                    8,
                    (infoWordBlock.compressedSize - 8).toInt(),
                    content,
                    0,
                    lzo_uintp()
                )
            }
            content_compressed_block.isStartWith(zlib_compressed_buf) -> {
                printLog("词 - zlib解压")
                // A fresh Inflater is made for each block; end() in finally frees its native
                // memory even when inflate throws.
                val infl = Inflater()

                infl.setInput(content_compressed_block, 8, (infoWordBlock.compressedSize - 8).toInt())

                try {
                    infl.inflate(content, 0, infoWordBlock.decompressedSize.toInt())
                } catch (e: DataFormatException) {
                    e.printStackTrace()
                    throw e
                } finally {
                    infl.end()
                }
            }
        }

        var bpos = 0
        var s = 0

        // Each key entry is an offset of numberWidth bytes into the concatenated decompressed
        // meaning data, then the key text ending in delimiterWidth zero bytes. Example, version 2
        // and UTF-8: 8 offset bytes, "cat", one zero byte; word_length is 3 and bpos moves 12.
        while (bpos < decompressedSize) {
            val word_content_offset = if(version < 2.0) ByteUtils.toInt(content,bpos).toLong() else ByteUtils.toLong(content,bpos)
            val entryStart = bpos
            bpos += numberWidth
            // 查找词条结尾的分隔符(delimiterWidth个0字节)
            var delimit = bpos
            // Steps by delimiterWidth, so a UTF-16 terminator is matched only on a 2-byte boundary
            // and not across two characters. With no terminator the key runs to the end of the
            // data.
            scan@ while (delimit + delimiterWidth <= decompressedSize) {
                for (j in 0 until delimiterWidth) {
                    if (content[delimit + j] != 0.toByte()) {
                        delimit += delimiterWidth
                        continue@scan
                    }
                }
                break
            }
            val word_length = delimit - bpos

            val words_byte_array = ByteArray(word_length)

            System.arraycopy(content, bpos, words_byte_array, 0, word_length)
            bpos = delimit + delimiterWidth

            // wordsByteArrayList and wordOffsets share the index s, the entry's position within
            // the block.
            contentWordBlock.wordsByteArrayList.add(s, words_byte_array)
            contentWordBlock.wordOffsets.add(s, word_content_offset)
            wordByteArrayList.add(s, Pair(word_content_offset, words_byte_array))
            s++
        }

        // Logs only entries 0 and 1, as needTest allows.
        for ((index,pair) in wordByteArrayList.withIndex()) {
            if (this.needTest(index)) {
                val string = String(pair.second,charset)
                printLog("词id:${pair.first} === 词内容:$string")
            }
        }
        return contentWordBlock
    }

     private fun parseWordContent() {
        // Reads wordContentByteSize bytes at wordBlockOffset, then decodes only blocks 0 and 1
        // through needTest.
        val wordContentBuffer = ByteArray(wordContentByteSize)
        mDictFile.seek(wordBlockOffset.toLong())
        mDictFile.read(wordContentBuffer)
        for ((i,v) in infoWordBlockList.withIndex()) {
            if(this.needTest(i)) parseWordContentByBlockId(i, v, ContentWordBlock())
        }
    }



     private fun readMeanLayout(mdBuffer: ByteBuffer) :Int {
        // Uses the same width rule as readWordLayout.
        return if (numberWidth==4) mdBuffer.int
        else mdBuffer.long.toInt()
    }

     private fun parseMeanLayout() {
        // The meaning layout follows the key blocks. The seek is needed because parseWordInfo left
        // the pointer at the start of the key blocks.
        keyBlockOffset += wordContentByteSize
        printLog("释义Layout字块偏移量:$keyBlockOffset")
        mDictFile.seek(keyBlockOffset.toLong())
        // Four fields of 8 bytes each from version 2.0 (32 bytes), or of 4 bytes each before (16
        // bytes).
        meanLayoutByteSize = if (version >= 2) 32
        else {
            16
        }
        val layoutBuffer = ByteArray(meanLayoutByteSize)
        mDictFile.read(layoutBuffer)

        printLog("已读取文件释义Layout信息===========================================")
        val mdBuffer = ByteBuffer.wrap(layoutBuffer)
        meanBlockCount = readMeanLayout(mdBuffer)
        meanCount = readMeanLayout(mdBuffer)
        meanInfoByteSize = readMeanLayout(mdBuffer)
        meanContentByteSize = readMeanLayout(mdBuffer)

        printLog("layout部分数据为:$meanBlockCount-$meanCount-$meanInfoByteSize-$meanContentByteSize")
    }

     private fun parseMeanInfo() {
        keyBlockOffset += meanLayoutByteSize
        printLog("释义信息块偏移量:$keyBlockOffset")

        maxMeanBlockCompressedSize = 0
        maxMeanBlockDecompressedSize = 0
        meanCompressedAccumulator = 0
        meanDecompressedAccumulator = 0

        var infoBuffer = ByteArray(checkedSize(meanInfoByteSize.toLong(), mDictFile.length() - mDictFile.filePointer))
        printLog("已读取文件释义头信息===========================================")
        mDictFile.read(infoBuffer)
        // Index records have a fixed size: 16 bytes (two longs) from version 2.0, 8 bytes (two
        // ints) before, so record i starts at i * 16 or i * 8.
        for (i in 0 until meanBlockCount) {
            val compressedSize = if (version >= 2.0){
                 ByteUtils.toLong(infoBuffer,i * 16)
            }else {
                ByteUtils.toInt(infoBuffer,i * 8).toLong()
            }
            val decompressedSize = if (version >= 2.0) {
                ByteUtils.toLong(infoBuffer,i * 16 + 8)
            } else {
                ByteUtils.toInt(infoBuffer, i * 8 + 4).toLong()
            }
            maxMeanBlockCompressedSize = maxOf(maxMeanBlockCompressedSize, compressedSize)
            maxMeanBlockDecompressedSize = maxOf(maxMeanBlockDecompressedSize, decompressedSize)
            // The sums are stored before this block is added, so they hold the totals of earlier
            // blocks. Example: two blocks of 1000 decompressed bytes get sums 0 and 1000.
            val infoMeanBlock = InfoMeanBlock(
                compressedSize = compressedSize,
                compressedSizeAccumulator = meanCompressedAccumulator,
                decompressedSize = decompressedSize,
                decompressedSizeAccumulator = meanDecompressedAccumulator
            )
            infoMeanBlockList.add(i,infoMeanBlock)
            if (this.needTest(i)) {
                printLog("A-压缩大小:$compressedSize")
                printLog("A-压缩偏移量为:$meanCompressedAccumulator")
            }
            meanCompressedAccumulator += compressedSize
            meanDecompressedAccumulator += decompressedSize
        }
        // Meaning blocks begin right after their index.
        meanBlockOffset = keyBlockOffset + meanInfoByteSize
        keyBlockOffset = meanBlockOffset
        printLog("释义内容块偏移量:$keyBlockOffset")
    }

     private fun parseMeanByteArray(meanId:Int, infoMeanBlock:InfoMeanBlock = infoMeanBlockList[meanId]): ByteArray {
        // Block meanId starts at meanBlockOffset plus the compressed sizes of earlier blocks.
        mDictFile.seek((meanBlockOffset + infoMeanBlock.compressedSizeAccumulator))
        printLog("开始读取释义位置:${meanBlockOffset + infoMeanBlock.compressedSizeAccumulator}")
        val meaning_compressed_block = ByteArray(checkedSize(infoMeanBlock.compressedSize, mDictFile.length() - mDictFile.filePointer))

        mDictFile.read(meaning_compressed_block)

        val decompressed_size = checkedSize(infoMeanBlock.decompressedSize, Int.MAX_VALUE.toLong())

        val content = ByteArray(decompressed_size)
        // Uses the same markers and 8-byte block header as the key blocks.
        when {
            meaning_compressed_block.isStartWith(no_compressed_buf) -> {
                System.arraycopy(
                    meaning_compressed_block,
                    8,
                    content,
                    0,
                    decompressed_size
                )
            }

            meaning_compressed_block.isStartWith(lzo_compressed_buf) -> {
                LzoDecompressor1x().decompress(
                    meaning_compressed_block,
                    8,
                    (infoMeanBlock.compressedSize - 8).toInt(),
                    content,
                    0,
                    lzo_uintp()
                )
            }

            meaning_compressed_block.isStartWith(zlib_compressed_buf) -> {
                val infl = Inflater()

                infl.setInput(meaning_compressed_block, 8, (infoMeanBlock.compressedSize - 8).toInt())

                try {
                    infl.inflate(content, 0, infoMeanBlock.decompressedSize.toInt())
                } catch (e: DataFormatException) {
                    e.printStackTrace()
                    throw e
                } finally {
                    infl.end()
                }
            }
        }
        return content
    }

    /**
     * 按词条序号读取对应释义内容的字节数组
     */
    fun parseMeanContentByteArrayByPosition(position: Int) :ByteArray{
        // Finds the key block whose entry range holds position, using wordEntriesAccumulator.
        // Example: blocks of 100, 100 and 50 entries start at 0, 100 and 200, so position 230 hits
        // the last block with realPosition 30, and 250 throws. With no blocks the loop does
        // nothing and indexing block 0 below throws.
        var currentContentBlockId = 0
        for (i in 0 until infoWordBlockList.size){
            val infoWordBlock = infoWordBlockList[i]
            if(i == infoWordBlockList.lastIndex){
                if(infoWordBlock.wordEntriesAccumulator <= position && position < infoWordBlock.wordEntriesAccumulator + infoWordBlock.wordEntriesCount) {
                    currentContentBlockId = i
                    break
                }
                else throw Exception("词下标越界:$position/${infoWordBlock.wordEntriesAccumulator + infoWordBlock.wordEntriesCount}")
            }
            if(infoWordBlock.wordEntriesAccumulator <= position && position < infoWordBlockList[i + 1].wordEntriesAccumulator){
                currentContentBlockId = i
                break
            }
        }
        val infoWordBlock = infoWordBlockList[currentContentBlockId]
        // Decompresses the key block to read the entry's meaning offset.
        val contentWordBlock = parseWordContentByBlockId(currentContentBlockId)
        val realPosition = position - infoWordBlock.wordEntriesAccumulator
        // The Long reduce picks the meaning block whose decompressed range holds the offset.
        // Example: two blocks of 1000 bytes with sums 0 and 1000; offset 1500 gives mid 1, and
        // 1500 >= 0 + 1000, so block 1.
        val meanIndex = reduce(contentWordBlock.wordOffsets[realPosition.toInt()],0,infoMeanBlockList.size)
        val infoMeanBlock = infoMeanBlockList[meanIndex]

        printLog("释义块号:$currentContentBlockId" + "块内偏移:$realPosition" + "释义信息下标:$meanIndex")

        val meanByteArray = parseMeanByteArray(meanIndex,infoMeanBlock)

        // Offsets are global, so subtracting the block's decompressed sum gives a position inside
        // it: 1500 - 1000 = 500.
        val beginPosition = contentWordBlock.wordOffsets[realPosition.toInt()] - infoMeanBlock.decompressedSizeAccumulator
        // The record ends where the next entry's offset begins. For the last entry of a key block
        // the next block's first offset is used, which decompresses that block too; for the last
        // entry overall it is the end of the meaning block.
        val endPosition : Long = if(realPosition<infoWordBlock.wordEntriesCount - 1)
            contentWordBlock.wordOffsets[realPosition.toInt() + 1] - infoMeanBlock.decompressedSizeAccumulator
        else if(currentContentBlockId < infoWordBlockList.lastIndex) {
            val contentWordBlockNext = parseWordContentByBlockId(currentContentBlockId + 1)
            contentWordBlockNext.wordOffsets[0] - infoMeanBlock.decompressedSizeAccumulator
        }else { infoMeanBlock.decompressedSize}

        // .mdx records end with the three bytes of mean_end_buf, which are cut off. Example: a
        // range of 500 to 620 returns bytes 500 through 616.
        printLog("开始为$beginPosition,结束为:$endPosition")
        // MDD records are raw resource bytes, with no terminator to cut.
        return meanByteArray.copyOfRange(beginPosition.toInt(), (endPosition - if (isMdd) 0 else mean_end_buf.size).toInt())
    }

    /**
     * Any exception, including a bad position or a corrupt block, becomes null instead of
     * propagating.
     */
    fun parseMeanStringByPosition(position: Int) = try {
        String(parseMeanContentByteArrayByPosition(position),charset)
    } catch (e: Exception) {
        null
    }

    /**
     * Writes the raw record and overwrites the file; exceptions propagate.
     */
    fun saveMeanFileByPosition(position: Int,file:File) {
        file.writeBytes(parseMeanContentByteArrayByPosition(position))
    }

    /**
     * Base64.DEFAULT wraps output lines, so the string can contain line breaks.
     */
    fun getBase64ByPosition(position: Int): String{
        return Base64.encodeToString(parseMeanContentByteArrayByPosition(position),Base64.DEFAULT)
    }




     private fun parseMeanContent() {
        for (i in infoMeanBlockList.indices) {
            this.needTest(i)
        }
    }


    /**
     * 处理文本: 去掉标点和空白并转为小写
     *
     * @param input 文本
     * @return 处理后的字符串
     */
    fun processText(input: String) : String{
        // Example: "Don't Stop!" becomes "dontstop". Lowercasing uses the device's default locale,
        // so results can vary with the locale.
        var s = input
        s = Regex("[.,;:!?()#'\"<>\\s\\n]").replace(s, "")
        s = s.toLowerCase(Locale.getDefault())
        return s
    }


     /**
      * Binary search over key blocks that compares phrase with each block's last word. It returns
      * the first block in [start, end) whose last word is not less than phrase, or start when the
      * range holds one block. Example with 4 blocks: mid 2 compares block 1, and if phrase is
      * larger the search continues in [2, 4).
      */
     private fun reduce(phrase: ByteArray, start: Int, end: Int): Int {
        val count = end - start
        return if (count > 1) {
            val mid = start + (count shr 1)
            if (ByteUtils.compareByteArray(phrase, infoWordBlockList[mid - 1].lastWordByteArray) > 0) reduce(
                phrase,
                mid,
                end
            )
            else reduce(phrase, start, mid)
        } else start
    }

    /**
     * String form of the same search; it decodes each last word with charset and compares with
     * String.compareTo.
     */
    fun reduce(phrase: String, start: Int, end: Int): Int {
        val count = end - start
        return if (count > 1) {
            val mid = start + (count shr 1)
            if (phrase.compareTo(String(infoWordBlockList[mid - 1].lastWordByteArray, charset)) > 0) reduce(
                phrase,
                mid,
                end
            )
            else reduce(phrase, start, mid)
        } else start
    }

     /**
      * Searches meaning blocks and goes right when keyOffset is at or past the end of block mid -
      * 1 (its sum plus its size), so the result is the block whose decompressed range holds the
      * offset.
      */
     private fun reduce(keyOffset: Long, start: Int, end: Int): Int {
        val count = end - start
        return if (count > 1) {
            val mid = start + (count shr 1)
            if (keyOffset >= (infoMeanBlockList[mid - 1].decompressedSizeAccumulator + infoMeanBlockList[mid - 1].decompressedSize)) reduce(keyOffset, mid, end)
            else reduce(keyOffset, start, mid)
        } else start
    }

    /**
     * Binary search inside one decoded key block. Each key passes through processText before
     * comparing and value does not; the result is the first index whose normalized key is not less
     * than value, or start for a one-element range.
     */
    private fun reduce_keys(keys: MutableList<ByteArray>, value: String, start: Int, end: Int): Int {
        val count = end - start
        return if (count > 1) {
            val mid = start + (count shr 1)

            if (value.compareTo(processText(String(keys[mid - 1], charset))) > 0) reduce_keys(keys, value, mid, end)
            else reduce_keys(keys, value, start, mid)
        } else start
    }

    /**
     * Byte form for GB encodings: the normalized key is re-encoded with charset and compared with
     * ByteUtils.compareByteArray.
     */
    private fun reduce_keys(keys: MutableList<ByteArray>, value: ByteArray, start: Int, end: Int) : Int {
        val count = end - start
        return if (count > 1) {
            val mid = start + (count shr 1)
            val byte = processText(String(keys[mid - 1], charset)).toByteArray(charset)
            if (ByteUtils.compareByteArray(value, byte) > 0) reduce_keys(keys, value, mid, end)
            else reduce_keys(keys, value, start, mid)
        } else start
    }

    /**
     * Non-GB encodings compare decoded strings and GB encodings compare encoded bytes, so
     * keywordBytes is set only in that branch and the !! below relies on it. A keyword after the
     * last word of the last block, or before the first word, returns -1; one equal to the first
     * word returns entry 0. With wordBlockCount 0, index -1 throws.
     */
    fun lookUp(keyword: String,isStrict: Boolean = false): Int {
        var reduce = -1
        var keywordBytes : ByteArray? = null

        if (!encoding.startsWith("GB")) {
            val lastWordString = String(
                infoWordBlockList[wordBlockCount - 1].lastWordByteArray,
                charset
            )
            val compareEnd = lastWordString.compareTo(keyword)
            if (compareEnd < 0) return reduce
            // An exact match on the last word of the last block skips the block search.
            if (compareEnd == 0) reduce = wordBlockCount - 1

            val firstWordString = String(
                infoWordBlockList[0].firstWordByteArray,
                charset
            )
            val compareBegin = firstWordString.compareTo(keyword)
            if (compareBegin > 0) return -1
            if (compareBegin == 0) return 0
        }else{
            keywordBytes = keyword.toByteArray(charset)
            val compareEnd = ByteUtils.compareByteArray(infoWordBlockList[wordBlockCount - 1].lastWordByteArray, keywordBytes)
            if (compareEnd < 0) return reduce
            if (compareEnd == 0) reduce = wordBlockCount - 1

            val compareBegin = ByteUtils.compareByteArray(infoWordBlockList[0].firstWordByteArray, keywordBytes)
            if (compareBegin > 0) return -1
            if (compareBegin == 0) return 0
        }


        if (reduce == -1) reduce = if (encoding.startsWith("GB")) reduce(keywordBytes!!,0,infoWordBlockList.size) else reduce(keyword, 0, infoWordBlockList.size)
        if (reduce == -1) return reduce

        printLog("要搜索的块id:$reduce")
        val infoWordBlock = infoWordBlockList[reduce]
        val contentWordBlock = parseWordContentByBlockId(reduce,infoWordBlock)
        // The in-block search returns a slot, not a match, so without isStrict the entry number of
        // the nearest following key is returned.
        val reduceKeys =
             if (encoding.startsWith("GB")) reduce_keys(contentWordBlock.wordsByteArrayList, keywordBytes!!, 0, contentWordBlock.wordsByteArrayList.size)
             else reduce_keys(contentWordBlock.wordsByteArrayList, keyword, 0, contentWordBlock.wordsByteArrayList.size)

        if (reduceKeys == -1) {
            printLog("search failed!$keyword")
            return -1
        } else if(isStrict) {
            // Strict mode compares the normalized key with keyword as given, so a keyword with
            // capitals or listed punctuation never matches strictly.
            val word = processText(String(contentWordBlock.wordsByteArrayList[reduceKeys], charset))
            return if(word != keyword) -1 else (infoWordBlock.wordEntriesAccumulator + reduceKeys).toInt()
        }
        // Global entry number = entries before this block + index within the block;
        // parseMeanContentByteArrayByPosition takes this number as its position.
        return (infoWordBlock.wordEntriesAccumulator + reduceKeys).toInt()
    }

    fun printLog(message: String){
        // Sends each message to both Timber and standard output.
        Timber.d(message)
        println(message)
    }

    private fun checkedSize(size: Long, limit: Long): Int {
        // Example: a 5000-byte read with 3000 bytes left in the file throws DataFormatException.
        if (size < 0 || size > limit || size > Int.MAX_VALUE) throw DataFormatException("数据长度异常:$size/$limit")
        return size.toInt()
    }
     private fun needTest(index: Int): Boolean {
        // True only for indices 0 and 1, which limits debug logging to the first two items.
        return if(index==0||index==1) true
        else false
    }

    companion object{
        private const val adler_32_size = 4
        private const val header_num_bytes_size = 4
        /**
         * Four-byte markers at the start of key and meaning blocks: 0 stored, 1 LZO, 2 zlib,
         * checked with isStartWith.
         */
        val no_compressed_buf = byteArrayOf(0,0,0,0)
        val lzo_compressed_buf = byteArrayOf(1,0,0,0)
        val zlib_compressed_buf = byteArrayOf(2,0,0,0)

        /**
         * 释义内容结尾的 CR LF 和结束符, 截取释义时去掉
         */
        private val mean_end_buf = byteArrayOf(0x0D,0x0A,0)

        /**
         * 文件头使用UTF-16LE编码
         */
        private const val header_charset_name = "UTF-16LE"


    }
}
