/*
 * Selects which MediaStore collection, images or videos, name lookups query.
 */
package to.blend.mobile_app.file_store

enum class FileType {
    IMAGE,
    VIDEO,
}
