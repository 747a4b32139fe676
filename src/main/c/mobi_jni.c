/*
 * JNI glue for com.drabelix.libmobi.MobiParser: converts a MOBI/AZW/AZW3 file to an EPUB with libmobi.
 *
 * libmobi rebuilds the book's parts (html, css/svg flows, images, fonts) and its own OPF and NCX
 * (MOBIRawml). Those parts link to each other as partNNNNN.html, flowNNNNN.ext and
 * resourceNNNNN.ext (fonts and media come already decoded), so every part is written under that
 * name into OEBPS/, the OPF as OEBPS/content.opf, and META-INF/container.xml points at it. Entries are stored (not deflated);
 * "mimetype" comes first, as EPUB asks.
 *
 * Returns 0 (MOBI_SUCCESS) when the EPUB was written, otherwise a MOBI_RET code; on failure no
 * output file is left behind.
 */
#include <jni.h>
#include <mobi.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* entries carry no time; 0 would be no valid date */
#define DOS_DATE_1980_01_01 0x21

typedef struct {
    char name[64];
    uint32_t crc;
    uint32_t size;
    uint32_t offset;
} ZipEntry;

typedef struct {
    FILE *file;
    ZipEntry *entries;
    size_t count;
    size_t capacity;
    uint32_t offset;
    int failed;
} Zip;

static uint32_t crc32_of(const unsigned char *data, size_t size) {
    static uint32_t table[256];
    static int ready = 0;
    if (!ready) {
        for (uint32_t i = 0; i < 256; i++) {
            uint32_t c = i;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) ? 0xEDB88320u ^ (c >> 1) : c >> 1;
            }
            table[i] = c;
        }
        ready = 1;
    }
    uint32_t crc = 0xFFFFFFFFu;
    for (size_t i = 0; i < size; i++) {
        crc = table[(crc ^ data[i]) & 0xFF] ^ (crc >> 8);
    }
    return crc ^ 0xFFFFFFFFu;
}

static void put16(unsigned char *p, uint16_t v) {
    p[0] = v & 0xFF;
    p[1] = (v >> 8) & 0xFF;
}

static void put32(unsigned char *p, uint32_t v) {
    put16(p, v & 0xFFFF);
    put16(p + 2, (v >> 16) & 0xFFFF);
}

static void zip_write(Zip *zip, const void *data, size_t size) {
    if (zip->failed) {
        return;
    }
    if (size > UINT32_MAX - zip->offset || (size > 0 && fwrite(data, 1, size, zip->file) != size)) {
        zip->failed = 1;
        return;
    }
    zip->offset += (uint32_t) size;
}

/* Adds one stored entry: local header, then the data as it is. */
static void zip_add(Zip *zip, const char *name, const unsigned char *data, size_t size) {
    if (zip->failed) {
        return;
    }
    if (zip->count == zip->capacity || strlen(name) >= sizeof(zip->entries[0].name) || size > UINT32_MAX) {
        zip->failed = 1;
        return;
    }
    ZipEntry *entry = &zip->entries[zip->count++];
    strcpy(entry->name, name);
    entry->crc = crc32_of(data, size);
    entry->size = (uint32_t) size;
    entry->offset = zip->offset;
    uint16_t name_length = (uint16_t) strlen(name);
    unsigned char header[30] = {0};
    put32(header, 0x04034b50);
    put16(header + 4, 10);
    put16(header + 12, DOS_DATE_1980_01_01);
    put32(header + 14, entry->crc);
    put32(header + 18, entry->size);
    put32(header + 22, entry->size);
    put16(header + 26, name_length);
    zip_write(zip, header, sizeof(header));
    zip_write(zip, name, name_length);
    zip_write(zip, data, size);
}

/* Writes the central directory and its end record. */
static void zip_finish(Zip *zip) {
    uint32_t directory_offset = zip->offset;
    for (size_t i = 0; i < zip->count; i++) {
        ZipEntry *entry = &zip->entries[i];
        uint16_t name_length = (uint16_t) strlen(entry->name);
        unsigned char header[46] = {0};
        put32(header, 0x02014b50);
        put16(header + 4, 20);
        put16(header + 6, 10);
        put16(header + 14, DOS_DATE_1980_01_01);
        put32(header + 16, entry->crc);
        put32(header + 20, entry->size);
        put32(header + 24, entry->size);
        put16(header + 28, name_length);
        put32(header + 42, entry->offset);
        zip_write(zip, header, sizeof(header));
        zip_write(zip, entry->name, name_length);
    }
    unsigned char end[22] = {0};
    put32(end, 0x06054b50);
    put16(end + 8, (uint16_t) zip->count);
    put16(end + 10, (uint16_t) zip->count);
    put32(end + 12, zip->offset - directory_offset);
    put32(end + 16, directory_offset);
    zip_write(zip, end, sizeof(end));
}

static void zip_add_string(Zip *zip, const char *name, const char *text) {
    zip_add(zip, name, (const unsigned char *) text, strlen(text));
}

/* Adds each part as OEBPS/<prefix>NNNNN.<extension>, the names libmobi's links and OPF use. */
static void add_parts(Zip *zip, const MOBIPart *part, const char *prefix, int skip_first_flow) {
    char name[64];
    for (; part != NULL; part = part->next) {
        if (skip_first_flow && part->uid == 0) {
            /* flow 0 is the book's text, already written as the html parts */
            continue;
        }
        if (part->type == T_OPF) {
            zip_add(zip, "OEBPS/content.opf", part->data, part->size);
            continue;
        }
        MOBIFileMeta meta = mobi_get_filemeta_by_type(part->type);
        snprintf(name, sizeof(name), "OEBPS/%s%05zu.%s", prefix, part->uid, meta.extension);
        zip_add(zip, name, part->data, part->size);
    }
}

static size_t count_parts(const MOBIPart *part) {
    size_t count = 0;
    for (; part != NULL; part = part->next) {
        count++;
    }
    return count;
}

static MOBI_RET convert(const char *input_path, const char *output_path) {
    MOBIData *m = mobi_init();
    if (m == NULL) {
        return MOBI_MALLOC_FAILED;
    }
    MOBI_RET ret = mobi_load_filename(m, input_path);
    if (ret != MOBI_SUCCESS) {
        mobi_free(m);
        return ret;
    }
    MOBIRawml *rawml = mobi_init_rawml(m);
    if (rawml == NULL) {
        mobi_free(m);
        return MOBI_MALLOC_FAILED;
    }
    ret = mobi_parse_rawml(rawml, m);
    if (ret != MOBI_SUCCESS) {
        mobi_free_rawml(rawml);
        mobi_free(m);
        return ret;
    }
    FILE *file = fopen(output_path, "wb");
    size_t capacity = 2 + count_parts(rawml->markup) + count_parts(rawml->flow) + count_parts(rawml->resources);
    if (capacity > UINT16_MAX) {
        capacity = UINT16_MAX;
    }
    ZipEntry *entries = calloc(capacity, sizeof(ZipEntry));
    if (file == NULL || entries == NULL) {
        if (file != NULL) {
            fclose(file);
            remove(output_path);
        }
        free(entries);
        mobi_free_rawml(rawml);
        mobi_free(m);
        return file == NULL ? MOBI_WRITE_FAILED : MOBI_MALLOC_FAILED;
    }
    Zip zip = {file, entries, 0, capacity, 0, 0};
    zip_add_string(&zip, "mimetype", "application/epub+zip");
    zip_add_string(&zip, "META-INF/container.xml",
                   "<?xml version=\"1.0\"?>\n"
                   "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                   "  <rootfiles>\n"
                   "    <rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>\n"
                   "  </rootfiles>\n"
                   "</container>\n");
    add_parts(&zip, rawml->markup, "part", 0);
    if (mobi_is_rawml_kf8(rawml)) {
        add_parts(&zip, rawml->flow, "flow", 1);
    }
    add_parts(&zip, rawml->resources, "resource", 0);
    zip_finish(&zip);
    if (fclose(file) != 0) {
        zip.failed = 1;
    }
    if (zip.failed) {
        ret = MOBI_WRITE_FAILED;
        remove(output_path);
    }
    free(entries);
    mobi_free_rawml(rawml);
    mobi_free(m);
    return ret;
}

JNIEXPORT jint JNICALL
Java_com_drabelix_libmobi_MobiParser_convertToEpub(JNIEnv *env, jobject thiz, jstring input_path, jstring output_path) {
    (void) thiz;
    if (input_path == NULL || output_path == NULL) {
        return MOBI_PARAM_ERR;
    }
    const char *input = (*env)->GetStringUTFChars(env, input_path, NULL);
    const char *output = (*env)->GetStringUTFChars(env, output_path, NULL);
    jint ret = (input == NULL || output == NULL) ? MOBI_MALLOC_FAILED : (jint) convert(input, output);
    if (input != NULL) {
        (*env)->ReleaseStringUTFChars(env, input_path, input);
    }
    if (output != NULL) {
        (*env)->ReleaseStringUTFChars(env, output_path, output);
    }
    return ret;
}
