/*
 * InstallApk.restoreApk: rebuilds a new APK from the installed one and a patch in the
 * format of the bsdiff tool ("BSDIFF40" header, then bzip2 control, diff and extra blocks).
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>

static off_t offtin(const unsigned char *buf) {
    off_t y = buf[7] & 0x7F;
    for (int i = 6; i >= 0; i--) {
        y = y * 256 + buf[i];
    }
    return (buf[7] & 0x80) ? -y : y;
}

/* A bzip2 reader over the block of the patch file that starts at offset. */
static BZFILE *open_block(const char *path, off_t offset, FILE **file) {
    int bzerr;
    *file = fopen(path, "rb");
    if (*file == NULL || fseeko(*file, offset, SEEK_SET) != 0) {
        return NULL;
    }
    return BZ2_bzReadOpen(&bzerr, *file, 0, 0, NULL, 0);
}

static int read_fully(BZFILE *bz, unsigned char *buf, off_t len) {
    int bzerr = BZ_OK;
    if (len == 0) {
        return 1;
    }
    int n = BZ2_bzRead(&bzerr, bz, buf, (int) len);
    return n == len && (bzerr == BZ_OK || bzerr == BZ_STREAM_END);
}

static unsigned char *read_file(const char *path, off_t *size) {
    FILE *f = fopen(path, "rb");
    unsigned char *buf = NULL;
    if (f == NULL) {
        return NULL;
    }
    if (fseeko(f, 0, SEEK_END) == 0 && (*size = ftello(f)) >= 0 && fseeko(f, 0, SEEK_SET) == 0) {
        buf = malloc(*size + 1);
        if (buf != NULL && fread(buf, 1, *size, f) != (size_t) *size) {
            free(buf);
            buf = NULL;
        }
    }
    fclose(f);
    return buf;
}

static int bspatch(const char *old_path, const char *new_path, const char *patch_path) {
    unsigned char header[32], buf[8];
    unsigned char *old = NULL, *new = NULL;
    off_t oldsize, newsize, ctrllen, datalen, oldpos = 0, newpos = 0, ctrl[3];
    FILE *pf, *cf = NULL, *df = NULL, *ef = NULL;
    BZFILE *cbz = NULL, *dbz = NULL, *ebz = NULL;
    int ok = 0, bzerr;

    if ((pf = fopen(patch_path, "rb")) == NULL) {
        return 0;
    }
    size_t got = fread(header, 1, 32, pf);
    fclose(pf);
    if (got != 32 || memcmp(header, "BSDIFF40", 8) != 0) {
        return 0;
    }
    ctrllen = offtin(header + 8);
    datalen = offtin(header + 16);
    newsize = offtin(header + 24);
    if (ctrllen < 0 || datalen < 0 || newsize < 0) {
        return 0;
    }
    if ((cbz = open_block(patch_path, 32, &cf)) == NULL
            || (dbz = open_block(patch_path, 32 + ctrllen, &df)) == NULL
            || (ebz = open_block(patch_path, 32 + ctrllen + datalen, &ef)) == NULL
            || (old = read_file(old_path, &oldsize)) == NULL
            || (new = malloc(newsize + 1)) == NULL) {
        goto done;
    }
    while (newpos < newsize) {
        for (int i = 0; i < 3; i++) {
            if (!read_fully(cbz, buf, 8)) {
                goto done;
            }
            ctrl[i] = offtin(buf);
        }
        if (ctrl[0] < 0 || ctrl[1] < 0 || newpos + ctrl[0] > newsize
                || !read_fully(dbz, new + newpos, ctrl[0])) {
            goto done;
        }
        for (off_t i = 0; i < ctrl[0]; i++) {
            if (oldpos + i >= 0 && oldpos + i < oldsize) {
                new[newpos + i] += old[oldpos + i];
            }
        }
        newpos += ctrl[0];
        oldpos += ctrl[0];
        if (newpos + ctrl[1] > newsize || !read_fully(ebz, new + newpos, ctrl[1])) {
            goto done;
        }
        newpos += ctrl[1];
        oldpos += ctrl[2];
    }
    FILE *out = fopen(new_path, "wb");
    if (out != NULL) {
        ok = fwrite(new, 1, newsize, out) == (size_t) newsize;
        ok = (fclose(out) == 0) && ok;
    }
done:
    if (cbz) BZ2_bzReadClose(&bzerr, cbz);
    if (dbz) BZ2_bzReadClose(&bzerr, dbz);
    if (ebz) BZ2_bzReadClose(&bzerr, ebz);
    if (cf) fclose(cf);
    if (df) fclose(df);
    if (ef) fclose(ef);
    free(old);
    free(new);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_golearn_InstallApk_restoreApk(
        JNIEnv *env, jclass clazz, jstring oldApk, jstring newApk, jstring diffApk) {
    const char *old_path = (*env)->GetStringUTFChars(env, oldApk, NULL);
    const char *new_path = (*env)->GetStringUTFChars(env, newApk, NULL);
    const char *diff_path = (*env)->GetStringUTFChars(env, diffApk, NULL);
    int ok = bspatch(old_path, new_path, diff_path);
    (*env)->ReleaseStringUTFChars(env, oldApk, old_path);
    (*env)->ReleaseStringUTFChars(env, newApk, new_path);
    (*env)->ReleaseStringUTFChars(env, diffApk, diff_path);
    return ok ? JNI_TRUE : JNI_FALSE;
}
